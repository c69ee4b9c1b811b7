/*
 * Receives events from a Netty channel and forwards them to PushService. Each inbound message goes
 * to handleComingMsg, and a closed channel triggers onChannelInactive when a server address is
 * configured. A read-idle event closes the channel, which then raises channelInactive, so the
 * service treats a silent connection as a dropped one. A write-idle event is only logged.
 */
package com.dortemex.push;

import android.util.Log;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

public class APPClientHandler extends ChannelInboundHandlerAdapter{
	private boolean debug = true;
	
	private PushService pushService;

	public APPClientHandler(PushService pushService) {
		this.pushService = pushService;
	}
 
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		if(debug){
			Log.i("PushService", "APPClientHandler channelActive");
		}
	}
	
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		if(debug){
			Log.i("PushService", "APPClientHandler channelInactive");
		}
		
		// The callback runs only when PushService.serverip is non-empty and serverport is
		// positive; otherwise a closed channel is just logged.
		if(PushService.serverip != null && PushService.serverip.length() > 0 && PushService.serverport > 0){
			pushService.onChannelInactive();
		}
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		// The cast requires an earlier pipeline handler, such as CustomDecoder, to have already
		// turned each frame into a String.
		String strMsg = (String)msg;
		if(debug){
			Log.i("PushService", "APPClientHandler channelRead " + strMsg);
		}
		pushService.handleComingMsg(strMsg);
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
			throws Exception {
		super.userEventTriggered(ctx, evt);
		if(debug){
			Log.i("PushService", "APPClientHandler userEventTriggered ");
		}
        if (evt instanceof IdleStateEvent){  
        	IdleStateEvent e = (IdleStateEvent)evt;
            if(e.state() == IdleState.READER_IDLE){//读超时没数据,关闭连接
            	if(debug){
        			Log.i("PushService", "APPClientHandler userEventTriggered READER_IDLE");
        		}
            	// Closing here leads into channelInactive above, which passes the loss on to the
            	// service.
            	ctx.channel().close();
            }
            else if(e.state() == IdleState.WRITER_IDLE){
            	if(debug){
        			Log.i("PushService", "APPClientHandler userEventTriggered WRITER_IDLE");
        		}
            }
        }
	}
      
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		super.exceptionCaught(ctx, cause);
		if(debug){
			Log.i("PushService", "APPClientHandler exceptionCaught " + cause);
		}
	}

}
