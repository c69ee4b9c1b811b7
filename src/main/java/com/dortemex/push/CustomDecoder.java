/*
 * Splits the push byte stream into UTF-8 strings, each framed by a 6-byte header. The header's
 * first byte must be 0x8D and its bytes 2 to 5 give the body length. decode returns null while a
 * whole frame is not yet buffered. It throws on a wrong flag or an out-of-range length; otherwise
 * it consumes the header and body and returns the body text.
 */
package com.dortemex.push;

import android.util.Log;

import com.dortemex.push.sdk.ByteUtil;
import com.dortemex.push.sdk.MsgBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

public class CustomDecoder extends LengthFieldBasedFrameDecoder{
	private final static int HEADER_SIZE = 6;
	
	private final int maxFrameLength;
	
	public CustomDecoder (int maxFrameLength,
			int lengthFieldOffset, int lengthFieldLength,
			int lengthAdjustment, int initialBytesToStrip,
			boolean failFast){
		super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast);
		this.maxFrameLength = maxFrameLength;
	}
	@Override
	protected synchronized Object decode(ChannelHandlerContext ctx, ByteBuf in)
			throws Exception {
		if (in == null) {
            return null;
        }
		
        if (in.readableBytes() < HEADER_SIZE) {
            return null;
        }
        
        String result = null;
        
        // The header is copied from absolute index 0 rather than from the reader index;
        // discardReadBytes below moves the unread bytes to index 0, so the next frame's header
        // sits there.
        ByteBuf bufMsgHead = in.copy(0, HEADER_SIZE);
        byte[] msgHead = new byte[HEADER_SIZE];
        bufMsgHead.readBytes(msgHead);
        bufMsgHead.release();
        //头部标志是否正确
        if(msgHead[0] != MsgBuilder.MSG_HEAD_FIXED){
        	Log.i("PushService", "CustomDecoder decode head flag=" + ByteUtil.bytesToHexString(msgHead));
        	throw new Exception("未获取到正确头部");
        }
        else{
        	Log.i("PushService", "CustomDecoder decode fixFlag= 0x8d right flag");
        	//header bytes 2..5 hold the big-endian body length
        	int length = 0;
        	int b0 = msgHead[5] & 0xFF;  
            int b1 = msgHead[4] & 0xFF;  
            int b2 = msgHead[3] & 0xFF;  
            int b3 = msgHead[2] & 0xFF;  
            // For example, header bytes 2 to 5 of 00 00 01 02 give a length of 258, so the frame
            // needs 264 readable bytes.
            length = b0 | b1 << 8 | b2 << 16 | b3 << 24;
            
        	Log.i("PushService", "CustomDecoder decode 包长度：length=" + length + ", msgHead=" + ByteUtil.bytesToHexString(msgHead));
        	// The long cast stops length plus 6 from overflowing int before it is compared with
        	// maxFrameLength.
        	if (length < 0 || (long) length + HEADER_SIZE > maxFrameLength) {
        		throw new Exception("包长度无效：length=" + length);
        	}
        	if (in.readableBytes() < length + HEADER_SIZE) {
        		Log.i("PushService", "CustomDecoder decode " + "可读内容length=" + in.readableBytes() + ", 包长度：length=" + length);
                return null;
            }
        	
        	// Consumes the whole frame so it is not decoded twice; the body is then copied out
        	// without the header.
        	ByteBuf buftmp = in.readBytes(length+HEADER_SIZE);
        	byte[] msgtmp = new byte[length+HEADER_SIZE];
        	buftmp.readBytes(msgtmp);
        	buftmp.release();
        	Log.i("PushService", "CustomDecoder decode org=" + ByteUtil.bytesToHexString(msgtmp));
            byte[] msguse = new byte[length];
            System.arraycopy(msgtmp, HEADER_SIZE, msguse, 0, length);
        	in.discardReadBytes();
        	result = new String(msguse, "UTF-8");
     
        }
        return result;
	}

}
