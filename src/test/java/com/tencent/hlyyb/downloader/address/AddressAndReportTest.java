/*
 * Checks without a network how DomainResolver picks addresses by type and serializes its domains,
 * and that DomainEntry.toString waits on the entry's monitor. It also checks how report records
 * escape separators and cap their lists. Each test builds its own resolver or records.
 */
package com.tencent.hlyyb.downloader.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.hlyyb.downloader.report.ConnectionRecord;
import com.tencent.hlyyb.downloader.report.Record;
import com.tencent.hlyyb.downloader.report.RecordBatch;
import com.tencent.hlyyb.downloader.report.SessionReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressAndReportTest {

    static final String CDN = "cdn.example.com";

    @Test
    public void picksAddressesInTypeOrder() {
        // In the picks below, the two app-input IPs come back in the order added, the pick after
        // the second is cdnAddress, and the pick after cdnAddress is the socket-schedule IP. With
        // the last flag true, the first IP leads straight to cdnAddress; with the third flag
        // false, the first pick is already 2.2.2.2.
        DomainResolver resolver = new DomainResolver(CDN);
        resolver.setSourceDomain("src.example.com");
        resolver.addAddress(CDN, "1.1.1.1", AddressType.Type_CDN_Ip_App_Input);
        resolver.addAddress(CDN, "1.1.1.2", AddressType.Type_CDN_Ip_App_Input);
        resolver.addAddress(CDN, "2.2.2.2", AddressType.Type_CDN_Ip_Socket_Schedule);

        Address first = resolver.pickAddress(CDN, null, true, false);
        assertEquals("1.1.1.1", first.address);
        Address second = resolver.pickAddress(CDN, first, true, false);
        assertEquals("1.1.1.2", second.address);
        assertSame(resolver.cdnAddress, resolver.pickAddress(CDN, second, true, false));
        assertEquals("2.2.2.2", resolver.pickAddress(CDN, resolver.cdnAddress, true, false).address);
        assertSame(resolver.cdnAddress, resolver.pickAddress(CDN, first, true, true));
        assertEquals("2.2.2.2", resolver.pickAddress(CDN, null, false, false).address);

        // The serialized form starts with the CDN and source domains, then lists the CDN domain's
        // IPs in the order added.
        assertTrue(resolver.serialize().startsWith("0,0:1:cdn.example.com;1,1:8:src.example.com;"));
        assertTrue(resolver.serialize().contains("cdn.example.com,2:0:1.1.1.1,3:0:1.1.1.2,4:2:2.2.2.2;"));
    }

    @Test
    public void entrySerializesUnderTheLockThatAddIpTakes() throws Exception {
        DomainEntry entry = new DomainEntry(new DomainResolver(CDN), CDN);
        entry.addIp("1.1.1.1", AddressType.Type_CDN_Ip_App_Input);
        Thread reader = new Thread(entry::toString);
        // While this thread holds the entry's monitor, the reader's toString must block, and still
        // being alive after 300 ms shows it waits for that lock. Leaving the block releases it,
        // and join waits for the reader to finish.
        synchronized (entry) {
            reader.start();
            reader.join(300);
            assertTrue(reader.isAlive());
        }
        reader.join();
    }

    @Test
    public void jumpAddressAndUsableDomains() {
        DomainResolver resolver = new DomainResolver(CDN);
        // Before a jump IP is set, cdnAddress maps to itself. Afterwards cdnAddress and an outer
        // address both map to the jump IP, while an app-input IP is returned unchanged.
        assertSame(resolver.cdnAddress, resolver.pickJumpAddress(CDN, resolver.cdnAddress));
        resolver.setCdnJumpIp(CDN, "3.3.3.3");
        Address jump = resolver.pickJumpAddress(CDN, resolver.cdnAddress);
        assertEquals("3.3.3.3", jump.address);
        assertSame(jump, resolver.pickJumpAddress(CDN, new Address("x", AddressType.Type_Outer)));
        Address ip = new Address("5.5.5.5", AddressType.Type_CDN_Ip_App_Input);
        assertSame(ip, resolver.pickJumpAddress(CDN, ip));

        // An unknown domain is usable; a banned one, one with an HTTP-header IP and the empty
        // string are not.
        assertTrue(resolver.isUsable("other.com"));
        resolver.markBanned("banned.com");
        resolver.addAddress("header.com", "4.4.4.4", AddressType.Type_CDN_Ip_Http_Header);
        assertFalse(resolver.isUsable("banned.com"));
        assertFalse(resolver.isUsable("header.com"));
        assertFalse(resolver.isUsable(""));
    }

    @Test
    public void reportsEncodeSeparatorsAndKeepTwenty() {
        Address address = new Address(CDN, AddressType.Type_CDN_Domain);
        address.setPriority(3);
        ConnectionRecord connection = new ConnectionRecord(7, address);
        connection.host = "a,b;c";
        String fields = connection.toString();
        // A limit of -1 keeps trailing empty fields, so the count of 22 is exact; the ',' and ';'
        // in the host come out as %2C and %3B.
        assertEquals(22, fields.split(",", -1).length);
        assertTrue(fields.startsWith("7,3,1,0,a%2Cb%3Bc,"));

        SessionReport session = new SessionReport();
        session.ok = true;
        session.startTime = 1;
        session.endTime = 2;
        for (int i = 0; i < 25; i++) {
            session.addItem(connection);
        }
        // The session's own string holds only its four fields, and serialize returns just 20 of
        // the 25 items added. The batch, which starts with items 0 and 1, keeps the first twenty.
        assertEquals("0,1,2,0;", session.toString());
        assertEquals(20, session.serialize().split(";").length);

        assertEquals("1000,3,x%3By", new Record(1000, 3, "x;y").serialize());
        RecordBatch batch = new RecordBatch();
        assertEquals("", batch.serialize());
        for (int i = 0; i < 25; i++) {
            batch.addEntry(new Record(i, 1, null));
        }
        assertEquals(20, batch.serialize().split(";").length);
        assertTrue(batch.serialize().startsWith("0,1,;1,1,;"));
    }
}
