/*
 * Singleton WebSocket client for a room's chat, acting as its own OkHttp listener. connect opens a
 * socket to the host and port read from ConfMgr; onOpen then sends a login JSON carrying the room
 * id and either the signed-in user or an anonymous name. onMessage maps each server type to a
 * RefreshRoomDelegate callback and answers ping with pong directly. mSocket, bconnect and
 * retrytime are shared between caller-side methods and the listener callbacks; onFailure retries
 * once, after one second, through reconnect.
 */
package com.zenbedor.ui.tv.chat;

import android.text.TextUtils;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ChatMgr extends WebSocketListener {
    private final static ChatMgr instance = new ChatMgr();
    private OkHttpClient client;
    private WebSocket mSocket;
    private long sendTime = 0L;
    /**
     * Each callback receives the server message as raw JSON text; parsing it is left to the
     * implementer.
     */
    public interface RefreshRoomDelegate {
        void onLogin(String info);
        void onLogout(String info);
        void onClientList(String info);
        void onMessage(String info);
    }

    UserItem mUserItem;
    /**
     * Overwritten by init in the constructor with the host and port from ConfMgr, whose defaults
     * match this value.
     */
    String mWsUrl="ws://203.0.113.10:7272";
    int mtvid;
    /**
     * True from onOpen until close, connect or a failure of the current socket clears it.
     */
    boolean bconnect=false;
    /**
     * Counts retries since the last successful open; onFailure only retries while it is below 1,
     * so at most one automatic retry follows each open.
     */
    int retrytime;
    RefreshRoomDelegate mdelegate;

    public static ChatMgr getInst() {
        return instance;
    }

    /**
     * Runs once, when the static instance is created, so config changes made later are not picked
     * up.
     */
    ChatMgr() {
        init();
    }
    void init(){
        mWsUrl="ws://"+ ConfMgr.getStringValue("appconfig","tvchaturl","203.0.113.10")+":"+ConfMgr.getStringValue("appconfig","tvchatport","7272");
    }
    /**
     * Takes a snapshot of the current user: the signed-in user item, or null, which loginfunc
     * turns into an anonymous login.
     */
    public void intoroom(int tvid, ChatMgr.RefreshRoomDelegate delegate){
        connect();
        mdelegate=delegate;
        mtvid=tvid;
        if(ModMgr.getUserMgr().isLogin()){
            mUserItem=ModMgr.getUserMgr().getUserItem();
        }else {
            mUserItem=null;
        }

    }
    public void outroom(){
       close();
    }
    public void close(){
        if(mSocket!=null){
            // 1001 is the WebSocket "going away" close code; nulling mSocket afterwards makes a
            // pending reconnect runner and any later onFailure ignore this socket.
            mSocket.close(1001,null);
        }
        mSocket=null;
        bconnect=false;
    }
    public void resume(){
        if(!bconnect){
            connect();
        }
    }

    public void connect() {
        // A fresh client is built on every connect, each with 5-second write, read and connect
        // timeouts.
        client = new OkHttpClient.Builder()
                .writeTimeout(5, TimeUnit.SECONDS)//设置写的超时时间
                .readTimeout(5, TimeUnit.SECONDS)//设置读取超时时间
                .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                .build();


        // The old socket is cancelled and replaced, so its failure callback no longer matches
        // mSocket and is ignored by onFailure.
        if(mSocket!=null){
            mSocket.cancel();
        }
        bconnect=false;

        Request request = new Request.Builder().url(mWsUrl).build();
        // newWebSocket returns before the handshake completes; bconnect stays false until onOpen
        // runs.
        mSocket = client.newWebSocket(request, this);
    }

    //发送消息
    public void sendmessage(String content) {
        // When disconnected, a new socket is opened and the message is handed to it before it has
        // opened.
        if(!bconnect){
            connect();
        }
        HashMap<String,String> sayjson=new HashMap<String,String>();
        // Produces a broadcast such as {"type":"say","to_client_id":"all","content":"hi"}; key
        // order depends on the map and JsonUtils.
        sayjson.put("type","say");
        sayjson.put("to_client_id","all");
        sayjson.put("content",content);
        String strjson= JsonUtils.mapToJson(sayjson);
        mSocket.send(strjson);
    }

    public void requestuserlist( ) {
        if(!bconnect){
            connect();
        }
        HashMap<String,String> sayjson=new HashMap<String,String>();
        sayjson.put("type","client_list");
        // The room id is sent as a string, e.g. tvid 12 becomes "12".
        sayjson.put("room_id",""+mtvid);
        String strjson= JsonUtils.mapToJson(sayjson);
        mSocket.send(strjson);
    }

    /**
     * Re-sends the login on the existing socket with the current user, e.g. after signing in; it
     * does nothing without a socket or while signed out.
     */
    public void login() {
        if(mSocket==null){
            return;
        }
        if(ModMgr.getUserMgr().isLogin()) {
            mUserItem=ModMgr.getUserMgr().getUserItem();
            loginfunc(mSocket);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // A successful open resets the retry budget, so the next failure may retry again.
        retrytime=0;
        bconnect=true;
        loginfunc(webSocket);
    }

    private void loginfunc(WebSocket webSocket ){


        HashMap<String,String> loginjson=new HashMap<String, String>();
        loginjson.put("type","login");
        loginjson.put("room_id",""+mtvid);
        if(mUserItem==null){
            loginjson.put("client_name","游客");
        }else {
            loginjson.put("client_name",mUserItem.name);
            loginjson.put("user_id",""+mUserItem.id );
            loginjson.put("user_pic",mUserItem.upic);
        }
        String loginstr=JsonUtils.mapToJson(loginjson);
        webSocket.send(loginstr);

    }
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Ignores failures from sockets that were closed or replaced, so only the current socket
        // can trigger a retry.
        if(mSocket==null || webSocket!=mSocket){
            return;
        }
        bconnect=false;
        // Trace: the first failure raises retrytime from 0 to 1 and reconnects; if that attempt
        // also fails, 1 is not below 1, so the client stays disconnected until resume or a send
        // calls connect.
        if(retrytime<1){
            retrytime++;
            reconnect();
        }
        return;


    }
    //重联逻辑
    public  void reconnect() {
        // Runs after 1000 ms; if close ran in the meantime, mSocket is null and the retry is
        // dropped.
        MessageManager.getInstance().asyncRun(1000, new MessageManager.Runner(){
            @Override
            public void call() {
                if(mSocket!=null){
                    connect();
                }
            }
        });
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {

    }

    @Override
    public void onMessage(WebSocket webSocket, final String message) {
        if(TextUtils.isEmpty(message)){
            return;
        }
        // A message that does not parse as JSON yields null and is dropped.
        Map<String, String> jsontemp=JsonUtils.jsonToMap(message);
        if(jsontemp==null){
            return;
        }
        int ntype=-1;
        String ptype=jsontemp.get("type");
        // String.valueOf turns a missing type into "null", which matches no case, so ntype stays
        // -1 and the message is ignored by the switch below.
        switch (String.valueOf(ptype)){
            case "logout":
                ntype=3;
                break;
            case "login":
                ntype=2;
                break;
            case "ping":
                ntype=0;
                break;
            case "say":
                ntype=1;
                break;
            case "client_list":
                ntype=4;
                break;

        }
        switch (ntype) {

            case 0:
                // Heartbeats are answered directly on the socket and never reach the delegate.
                webSocket.send("{\"type\":\"pong\"}");
                break;
            case 1:
                // The delegate receives the raw message through syncRun, and a delegate that is
                // null at run time simply skips it.
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(mdelegate!=null){
                            mdelegate.onMessage(message);
                        }
                    }
                });
                break;
            case 2:
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(mdelegate!=null){
                            mdelegate.onLogin(message);
                        }
                    }
                });
                break;
            case 3:
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(mdelegate!=null){
                            mdelegate.onLogout(message);
                        }
                    }
                });
                break;
            case 4:
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if(mdelegate!=null){
                            mdelegate.onClientList(message);
                        }
                    }
                });
                break;


        }
    }
}
