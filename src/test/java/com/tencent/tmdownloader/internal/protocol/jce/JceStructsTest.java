/*
 * Checks that the protocol's JCE structs read back what they write, and what happens when a stream
 * lacks tags. roundTrip encodes a struct, decodes it into an empty instance and requires the
 * re-encoded bytes to match. It then returns the filled instance so single fields can be checked.
 */
package com.tencent.tmdownloader.internal.protocol.jce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.jce.SettingsCfg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class JceStructsTest {

    static byte[] encode(JceStruct struct) {
        JceOutputStream os = new JceOutputStream();
        struct.writeTo(os);
        return os.toByteArray();
    }

    static <T extends JceStruct> T roundTrip(T struct, T empty) {
        byte[] bytes = encode(struct);
        empty.readFrom(new JceInputStream(bytes));
        // Comparing bytes catches any field that is written but not read, or read under another
        // tag or type.
        assertArrayEquals(bytes, encode(empty));
        return empty;
    }

    @Test
    public void structsReadBackWhatTheyWrote() {
        ArrayList<DownloadNewChunkLogInfo> chunks = new ArrayList<DownloadNewChunkLogInfo>(
                Arrays.asList(new DownloadNewChunkLogInfo(), new DownloadNewChunkLogInfo()));
        // 1L << 40 is beyond the int range, so the long field must survive in full, and -7 checks
        // a negative byte.
        DownloadQualityLogInfo quality = roundTrip(new DownloadQualityLogInfo("task", "1.0", 1L << 40, 2, 3, 4, 5, 6,
                (byte) -7, "msg", -8, (byte) 9, "card", chunks, "10.0.0.1"), new DownloadQualityLogInfo());
        assertEquals(1L << 40, quality.memorySize);
        assertEquals(-7, quality.downType);
        assertEquals(2, quality.downloadChunkLogList.size());

        assertEquals(Arrays.asList("a", "b"),
                roundTrip(new GetHalleyUrlReq(new ArrayList<String>(Arrays.asList("a", "b"))), new GetHalleyUrlReq()).origins);

        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        map.put("origin", new ArrayList<String>(Arrays.asList("x", "y")));
        GetHalleyUrlRsp rsp = roundTrip(new GetHalleyUrlRsp(3, map), new GetHalleyUrlRsp());
        assertEquals(3, rsp.ret);
        assertEquals(map, rsp.resultMap);

        ArrayList<SettingsCfg> settings = new ArrayList<SettingsCfg>(Arrays.asList(new SettingsCfg()));
        assertEquals(1, roundTrip(new GetSettingsResponse(-1, settings), new GetSettingsResponse()).settings.size());

        InstalledStatLogInfo installed = roundTrip(new InstalledStatLogInfo(1, "pkg", "2", 3, (byte) 4, 5, "uin",
                "via", "channel", 6, "extra", "sdk"), new InstalledStatLogInfo());
        assertEquals("channel", installed.channelId);
        assertEquals(6, installed.downloadDate);
    }

    @Test
    public void missingTagsGiveDefaultsOrFail() {
        JceOutputStream os = new JceOutputStream();
        // The stream holds only an int 0 under tag 0. GetSettingsResponse reads it with settings
        // left null, while GetHalleyUrlRsp needs a field this stream lacks and throws
        // IllegalStateException.
        os.write(0, 0);
        GetSettingsResponse settings = new GetSettingsResponse();
        settings.readFrom(new JceInputStream(os.toByteArray()));
        assertEquals(null, settings.settings);
        assertThrows(IllegalStateException.class, () -> new GetHalleyUrlRsp().readFrom(new JceInputStream(os.toByteArray())));
    }
}
