/*
 * Keeps the IP addresses gathered for one domain: five per-type lists, one CDN and one source
 * jumped address, and a banned flag read by DomainResolver. DomainResolver.getOrCreateDomain
 * creates entries and passes itself as owner, so each new Address takes its priority from the
 * resolver's shared counter. The public methods lock the entry, so adds, lookups and serialization
 * of one domain don't interleave. pickAddress enters a list with firstIp and then walks it with
 * nextIp.
 */
package com.tencent.hlyyb.downloader.address;

import android.text.TextUtils;

import com.tencent.hlyyb.common.LogEncoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 单一域名特有的条目。
 *
 */
final class DomainEntry {
    /**
     * Supplies counter, which numbers addresses across all domains of the resolver.
     */
    private DomainResolver owner;
    
    /**
     * Set by DomainResolver.markBanned and not cleared in this class; isUsable reports a banned
     * domain as unusable.
     */
    boolean banned;
    
    /**
     * Single slots rather than lists: setting a second jumped IP overwrites the address in place.
     */
    private Address srcJumpIp;
    private Address cdnJumpIp;
    
    /**
     * App传入的CDN IP列表
     */
    private List<Address> cdnAppIps;
    /**
     * http header返回的CDN IP列表
     */
    List<Address> cdnHttpIps;
    private List<Address> cdnSocketIps;
    private List<Address> cdnSocketHttpsIps;
    private List<Address> srcAppIps;
    
    private String domain;
    
    public DomainEntry(DomainResolver owner, String domain) {
        this.owner = owner;
        banned = false;
        this.domain = domain;
    }

    /**
     * 添加IP地址，已有的地址不重复添加.
     *
     */
    public final synchronized void addIp(String ip, AddressType type) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        
        /*
         * 选择对应类型的列表
         */
        List<Address> list;
        // Lists are created lazily on the first add of their type, so a null list means no address
        // of that type was accepted. Types without a list, such as jumped or domain types, are
        // ignored.
        if (type == AddressType.Type_CDN_Ip_App_Input) {
            if (this.cdnAppIps == null) {
                this.cdnAppIps = new ArrayList<Address>();
            }
            list = this.cdnAppIps;
        } else if (type == AddressType.Type_CDN_Ip_Http_Header) {
            if (this.cdnHttpIps == null) {
                this.cdnHttpIps = new ArrayList<Address>();
            }
            list = this.cdnHttpIps;
        } else if (type == AddressType.Type_CDN_Ip_Socket_Schedule) {
            if (this.cdnSocketIps == null) {
                this.cdnSocketIps = new ArrayList<Address>();
            }
            list = this.cdnSocketIps;
        } else if (type == AddressType.Type_CDN_Ip_Socket_Schedule_Https) {
            if (this.cdnSocketHttpsIps == null) {
                this.cdnSocketHttpsIps = new ArrayList<Address>();
            }
            list = this.cdnSocketHttpsIps;
        } else if (type == AddressType.Type_Src_Ip_App_Input) {
            if (this.srcAppIps == null) {
                this.srcAppIps = new ArrayList<Address>();
            }
            list = this.srcAppIps;
        } else {
            return;
        }
        
        // Duplicates are matched case-insensitively, so adding the same IP again keeps the first
        // Address and its priority.
        for (Address next : list) {
            if (ip.equalsIgnoreCase(next.address)) {
                return;
            }
        }
        
        Address addr = new Address(ip, type);
        // Priority is taken only after the duplicate check, so rejected IPs use no counter
        // numbers.
        addr.setPriority(owner.counter.getAndIncrement());
        list.add(addr);
    }
    
    public final synchronized void setCdnJumpIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        if (this.cdnJumpIp == null) {
            this.cdnJumpIp = new Address(ip, AddressType.Type_CDN_Ip_Jumped);
            this.cdnJumpIp.setPriority(owner.counter.getAndIncrement());
        } else {
            // Reusing the object keeps its priority, and any holder of the earlier Address sees
            // the new IP.
            this.cdnJumpIp.address = ip;
        }
    }
    
    public final synchronized void setSrcJumpIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        if (this.srcJumpIp == null) {
            this.srcJumpIp = new Address(ip, AddressType.Type_Src_Ip_Jumped);
            this.srcJumpIp.setPriority(owner.counter.getAndIncrement());
        } else {
            this.srcJumpIp.address = ip;
        }
    }
    
    private List<Address> getIpList(AddressType type) {
        List<Address> list = null;
        if (type == AddressType.Type_CDN_Ip_App_Input) {
            list = this.cdnAppIps;
        } else if (type == AddressType.Type_CDN_Ip_Http_Header) {
            list = this.cdnHttpIps;
        } else if (type == AddressType.Type_CDN_Ip_Socket_Schedule) {
            list = this.cdnSocketIps;
        } else if (type == AddressType.Type_CDN_Ip_Socket_Schedule_Https) {
            list = this.cdnSocketHttpsIps;
        } else if (type == AddressType.Type_Src_Ip_App_Input) {
            list = this.srcAppIps;
        }
        return list;
    }
    
    /**
     * 返回同类型列表中的下一个地址；已是最后一个或不在列表中时返回null.
     */
    public final synchronized Address nextIp(Address address) {
        if (address == null) {
            return null;
        }
        // The match is by identity, so the argument must be the very instance handed out by
        // firstIp or nextIp; an equal copy returns null. With a list [a, b], nextIp(a) gives b and
        // nextIp(b) gives null, which makes pickAddress move on to the next type.
        List<Address> list = getIpList(address.type);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (address == list.get(i)) {
                    if (i == list.size()-1) {
                        // 用到最后一个了，利索的滚
                        return null;
                    }
                    // 没到最后一个，还能用
                    return list.get(i+1);
                }
            }
        }
        return null;
    }
    
    /**
     * 获取第一个ip地址
     */
    public final synchronized Address firstIp(AddressType type) {
        if (type == AddressType.Type_CDN_Ip_Jumped) {
            return cdnJumpIp;
        }
        if (type == AddressType.Type_Src_Ip_Jumped) {
            return srcJumpIp;
        }
        List<Address> list;
        // isConnectable limits this to the five list types. get(0) runs only on a non-null list,
        // and addIp creates a list only on the path that then adds to it.
        if (Address.isConnectable(type) && (list = getIpList(type)) != null) {
            return list.get(0);
        }
        return null;
    }
    
    /**
     * 序列化IP地址
     */
    @Override
    public final synchronized String toString() {
        // Output is the encoded domain, then each address as priority:type:address, comma
        // separated; the fixed group order puts the CDN jumped IP before the source App IPs.
        StringBuilder sb = new StringBuilder();
        // 域名经过编码
        sb.append(LogEncoder.encode(this.domain));
        sb.append(",");
        
        appendIps(sb, this.cdnAppIps);
        appendIps(sb, this.cdnHttpIps);
        appendIps(sb, this.cdnSocketIps);
        appendIps(sb, this.cdnSocketHttpsIps);
        
        if (this.cdnJumpIp != null) {
            sb.append(this.cdnJumpIp).append(",");
        }
        appendIps(sb, this.srcAppIps);
        
        if (this.srcJumpIp != null) {
            sb.append(this.srcJumpIp).append(",");
        }
        // 去掉末尾的逗号
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }

    /**
     * Null lists and null elements are skipped, so types never set add nothing to the output.
     */
    private static void appendIps(StringBuilder sb, List<Address> list) {
        if (list != null) {
            // toString holds the entry lock that addIp takes, so no IP is added meanwhile.
            synchronized (list) {
                if (sb != null && list != null && list.size() > 0) {
                    final Iterator<Address> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Address next = iterator.next();
                        if (next != null) {
                            sb.append(next).append(",");
                        }
                    }
                }
            }
        }
    }
}
