/*
 * Chooses which address a download should try next for a domain, falling back from one address
 * type to another. It owns the CDN domain address, an optional source domain address, a concurrent
 * map of per-domain DomainEntry objects, and the counter that numbers every Address. Setters such
 * as addAddress, setCdnJumpIp and markBanned create the domain's entry on demand, while
 * pickAddress and isUsable only read the map. serialize writes the whole state.
 */
package com.tencent.hlyyb.downloader.address;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 封装了地址自动选择、管理的逻辑。封装对单一域名、源站地址的操作。
 *
 */
public final class DomainResolver {
    /**
     * 域名到其地址条目的映射表
     */
    private Map<String, DomainEntry> domainMap = new ConcurrentHashMap<String, DomainEntry>();
    
    /**
     * Created in the constructor with priority 0, the first counter value, and used as the final
     * fallback of pickAddress.
     */
    public Address cdnAddress;
    /**
     * Null until setSourceDomain gets a non-empty domain; until then pickAddress gets null for
     * Type_Src_Domain and moves on.
     */
    private Address sourceAddress;
    
    /**
     * 每次加入地址时递增发号
     */
    AtomicInteger counter = new AtomicInteger(0);
    
    public DomainResolver(String cdnDomain) {
        this.cdnAddress = new Address(cdnDomain, AddressType.Type_CDN_Domain);
        this.cdnAddress.setPriority(counter.getAndIncrement());
    }
    
    public final boolean isUsable(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        DomainEntry entry = this.domainMap.get(domain);
        // A domain with no entry counts as usable. An existing entry is unusable once banned or
        // once it holds HTTP-header CDN IPs.
        return entry == null || !(entry.banned
                || (entry.cdnHttpIps != null && entry.cdnHttpIps.size() > 0));
    }
    
    /**
     * 选择下一个要使用的地址
     * @param domain 域名
     * @param lastAddr 上次请求的地址
     * @param isDefault 为true时使用默认的类型顺序
     * @param onlyCdn 为true时不在同类型的IP列表中取下一个
     */
    public final Address pickAddress(String domain, Address lastAddr, boolean isDefault, boolean onlyCdn) {
        AddressType lastType = null;
        Address nextAddr;
        // First try the next IP in the same list, unless onlyCdn is set or the last address was a
        // domain or a jumped IP.
        if (lastAddr != null) {
            lastType = lastAddr.type;
            if (!onlyCdn && Address.isConnectable(lastAddr.type)) {
                DomainEntry entry = this.domainMap.get(domain);
                if (entry != null) {
                    nextAddr = entry.nextIp(lastAddr);
                    if (nextAddr != null) {
                        return nextAddr;
                    }
                }
            }
        }
        
        nextAddr = null;
        // Takes at most one step per AddressType and wraps through nextType. For example, after a
        // default-order Type_CDN_Domain with no socket-schedule IPs, Type_CDN_Ip_Http_Header is
        // tried next. A domain type returns its stored address directly, which ends the loop
        // unless that address is null.
        int length = AddressType.allTypes().length;
        AddressType next = lastType;
        while (nextAddr == null && length > 0) {
            next = Address.nextType(next, isDefault);
            if (Address.isIpType(next)) {
                DomainEntry entry = this.domainMap.get(domain);
                if (entry != null) {
                    nextAddr = entry.firstIp(next);
                }
            } else if (next == AddressType.Type_Src_Domain) {
                nextAddr = this.sourceAddress;
            } else {
                nextAddr = this.cdnAddress;
            }
            length--;
        }
        // Ensures a non-null result whenever cdnAddress is set.
        if (nextAddr == null) {
            nextAddr = this.cdnAddress;
        }
        return nextAddr;
    }
    
    /**
     * 对CDN域名或外部地址，先判断有没有Jump的地址，有的话先用Jump的。
     */
    public final Address pickJumpAddress(String domain, Address lastAddr) {
        DomainEntry domainEntry;
        Address jumpIp;
        // lastAddr must not be null. Only a CDN domain or Type_Outer address is swapped for the
        // domain's CDN jumped IP, and the lookup creates an entry for the domain as a side effect.
        if((lastAddr.type != AddressType.Type_CDN_Domain && lastAddr.type != AddressType.Type_Outer)
                || (domainEntry = getOrCreateDomain(domain)) == null 
                || (jumpIp = domainEntry.firstIp(AddressType.Type_CDN_Ip_Jumped)) == null) {
            return lastAddr;
        }
        return jumpIp;
    }
    
    private DomainEntry getOrCreateDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        DomainEntry entry;
        // Locking the map makes the check and put one step, so two threads adding to a new domain
        // share one entry and neither one's addresses are lost.
        synchronized (this.domainMap) {
            entry = this.domainMap.get(domain);
            /*
             * 新建
             */
            if (entry == null) {
                entry = new DomainEntry(this, domain);
                this.domainMap.put(domain, entry);
            }
        }
        return entry;
    }
    
    public final void setSourceDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        this.sourceAddress = new Address(domain, AddressType.Type_Src_Domain);
        this.sourceAddress.setPriority(counter.getAndIncrement());
    }

    /**
     * 添加IP地址
     */
    public final void addAddress(String domain, String ip, AddressType type) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(ip)) {
            return;
        }
        DomainEntry entry = getOrCreateDomain(domain);
        if (entry != null) {
            entry.addIp(ip, type);
        }
    }
    
    /**
     * 设置CDN跳转的地址。
     */
    public final void setCdnJumpIp(String domain, String ip) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(ip)) {
            return;
        }
        DomainEntry entry = getOrCreateDomain(domain);
        if (entry != null) {
            entry.setCdnJumpIp(ip);
        }
    }
    
    /**
     * 设置源站跳转的地址。
     */
    public final void setSrcJumpIp(String domain, String ip) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(ip)) {
            return;
        }
        DomainEntry entry = getOrCreateDomain(domain);
        if (entry != null) {
            entry.setSrcJumpIp(ip);
        }
    }
    
    /**
     * 标记这个域名不可用
     */
    public final void markBanned(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        DomainEntry entry = getOrCreateDomain(domain);
        if (entry != null) {
            entry.banned = true;
        }
    }
    
    /**
     * The format is "0," plus the CDN address, "1," plus the source address, then each domain
     * entry, with every part ending in ';'. The order of domains follows map iteration and is not
     * fixed.
     */
    public final String serialize() {
        StringBuilder sb = new StringBuilder();
        if (this.cdnAddress != null) {
            sb.append("0,").append(this.cdnAddress).append(";");
        }
        if (this.sourceAddress != null) {
            sb.append("1,").append(this.sourceAddress).append(";");
        }
        
        Set<String> keys = this.domainMap.keySet();
        for (String next : keys) {
            DomainEntry entry = this.domainMap.get(next);
            if (entry != null) {
                sb.append(entry).append(";");
            }
        }
        return sb.toString();
    }
}
