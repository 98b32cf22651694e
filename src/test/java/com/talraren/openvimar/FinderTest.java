/*
 * Drives OpenTalrarenManager discovery against a fake device: a loopback UDP socket whose address
 * and port reach the manager through system properties. It checks the request frame the manager
 * sends, then answers with a reply whose CRC is broken and with a good reply. It expects the
 * search listener to report only the good device. reply builds both answers byte by byte.
 */
package com.talraren.openvimar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FinderTest {

    @Test
    public void searchSendsRequestWithCrcAndDropsReplyWithWrongCrc() throws Exception {
        // Port 0 lets the OS pick a free port. This socket plays the device, receiving the request
        // and answering it.
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // setProperty returns the previous value, which is kept so the finally block can put
            // it back.
            String address = System.setProperty("openvimar.discovery.address", "127.0.0.1");
            System.setProperty("openvimar.discovery.port", String.valueOf(device.getLocalPort()));
            OpenTalrarenManager manager = new OpenTalrarenManager(RuntimeEnvironment.getApplication(), "Talraren", "test", "1");
            BlockingQueue<HashMap<String, ServerInfo>> results = new LinkedBlockingQueue<>();
            // Each result map the listener gets is queued, so the test thread can wait for it with
            // a timeout.
            manager.setSearchListener(results::add);
            try {
                assertTrue(manager.search("30", OpenTalrarenManager.SEARCH_MODE_ALL));

                // Without this timeout, receive would block forever if no request came.
                device.setSoTimeout(5000);
                // The 64-byte buffer is larger than the 11-byte frame. getLength gives the real
                // size used by copyOf.
                DatagramPacket request = new DatagramPacket(new byte[64], 64);
                device.receive(request);
                byte[] frame = Arrays.copyOf(request.getData(), request.getLength());
                assertEquals(11, frame.length);
                // Only the first 9 bytes are compared directly; the whole frame must also pass
                // checkCRC16.
                assertArrayEquals(new byte[] {0x7a, 0x55, 0, 2, 0, 1, 0, 1, 0}, Arrays.copyOf(frame, 9));
                assertTrue(CRC16.checkCRC16(frame));

                byte[] wrongCrc = reply(0x01);
                // Flipping the low bit of the last byte (index 25 of 26) breaks the CRC. This
                // reply goes out first, so if it were accepted, its MAC would show up in the key
                // set.
                wrongCrc[25] ^= 1;
                device.send(new DatagramPacket(wrongCrc, wrongCrc.length, request.getSocketAddress()));
                byte[] good = reply(0x02);
                device.send(new DatagramPacket(good, good.length, request.getSocketAddress()));

                // poll gives null after 10 seconds without a result, and assertNotNull turns that
                // into a failure.
                HashMap<String, ServerInfo> found = results.poll(10, TimeUnit.SECONDS);
                assertNotNull(found);
                assertEquals(Collections.singleton("02:00:00:00:00:02"), found.keySet());
                ServerInfo info = found.get("02:00:00:00:00:02");
                assertEquals("30", info.getProduct());
                assertEquals("127.0.0.1", info.getIpAddress());
                assertEquals(50000, info.getIpPort());
            } finally {
                // Runs even when an assertion fails. Unlike the address property, the port
                // property is cleared without restoring an earlier value.
                manager.onDestroy();
                System.clearProperty("openvimar.discovery.port");
                // back to what it was (surefire sets it for every test)
                if (address == null) {
                    System.clearProperty("openvimar.discovery.address");
                } else {
                    System.setProperty("openvimar.discovery.address", address);
                }
            }
        }
    }

    /** A 26-byte reply of a 2907 at 127.0.0.1:50000 whose MAC ends with last. */
    private static byte[] reply(int last) {
        // The reply is 24 bytes before addCRC16 and 26 after, as the doc comment says. Unset bytes
        // stay 0.
        byte[] reply = new byte[24];
        reply[0] = 0x7b;
        reply[2] = 0;
        reply[3] = 3;
        reply[8] = 1;
        reply[11] = 127;
        // Bytes 12 and 13, read high byte first, give 0xC350 = 50000, the port the test checks.
        reply[12] = (byte) 0xC3;
        reply[13] = 0x50;
        reply[14] = 0x02;
        // The cast keeps the low 8 bits; the callers pass 0x01 and 0x02.
        reply[19] = (byte) last;
        reply[22] = 0x03;
        return CRC16.addCRC16(reply);
    }
}
