package com.dortemex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dortemex.push.sdk.MsgBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

/** The push frame: 0x8D, 1, the body length (4 bytes, big-endian), UTF-8 JSON; as built and as decoded. */
@RunWith(RobolectricTestRunner.class)
public class FrameCodecTest {

    private static EmbeddedChannel decoder() {
        return new EmbeddedChannel(new CustomDecoder(Integer.MAX_VALUE, 1, 2, 0, 0, true));
    }

    @Test
    public void aBuiltFrameCarriesItsLengthBigEndian() {
        String body = "{\"cmd\":21,\"body\":\"心跳\"}";
        byte[] frame = MsgBuilder.buildMsg((byte) -115, body);
        int len = body.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        assertEquals(6 + len, frame.length);
        assertEquals((byte) 0x8D, frame[0]);
        assertEquals(len, ((frame[2] & 0xFF) << 24) | ((frame[3] & 0xFF) << 16) | ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF));
    }

    @Test
    public void framesSplitOrJoinedInOneReadDecodeOneByOne() {
        EmbeddedChannel ch = decoder();
        byte[] a = MsgBuilder.buildMsg((byte) 1, "{\"cmd\":20}");
        byte[] b = MsgBuilder.buildMsg((byte) 1, "{\"cmd\":172,\"aps\":{}}");
        ByteBuf both = Unpooled.buffer().writeBytes(a).writeBytes(b, 0, 4);
        ch.writeInbound(both);
        assertEquals("{\"cmd\":20}", ch.readInbound());
        assertNull(ch.readInbound());
        ch.writeInbound(Unpooled.wrappedBuffer(b, 4, b.length - 4));
        assertEquals("{\"cmd\":172,\"aps\":{}}", ch.readInbound());
    }

    @Test(expected = Exception.class)
    public void aFrameWithoutTheFlagIsRefused() {
        byte[] a = MsgBuilder.buildMsg((byte) 1, "{}");
        a[0] = 0x7B;
        decoder().writeInbound(Unpooled.wrappedBuffer(a));
    }
}
