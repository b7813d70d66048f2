/*
 * Parses server JSON responses for traffic tiles, layer tiles, hot topics, friends and live friend
 * locations, and hands each result on in its own way. Traffic tiles go into the TrafficTileCache
 * singleton and trigger a local broadcast. Layers are merged into LayerList.mLayerMap and reported
 * through the Handler. Hot topics and friends are serialized to private files. Locations are
 * broadcast as a map. mContext backs both the broadcasts and the file writes, and setHandler must
 * run before parseLayerTile.
 */
package com.autonavi.share.sns.snsinterface;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.autonavi.common.model.GeoPoint;
import com.autonavi.common.util.DES;
import com.autonavi.map.traffic.BaseTile;
import com.autonavi.map.traffic.TrafficTileCache;
import com.autonavi.map.traffic.TrafficTopic;
import com.autonavi.minimap.layer.cache.Layer;
import com.autonavi.minimap.layer.cache.LayerList;
import com.autonavi.minimap.sns.data.Friend;
import com.autonavi.server.aos.serverkey;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCallback {
	/**
	 * Within this class only the traffic tile and location actions are broadcast directly; the
	 * layer action is wrapped in an Intent and sent as a Handler message instead.
	 */
	public  final static String BROADCAST_REGISTER = "com.autonavi.minimap.sns.snsinterface.REGISTER";
	public  static final String BROADCAST_PARSE_TILE_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_TILE_COMPLETED";
	public  static final String BROADCAST_PARSE_SPACE_TILE_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_SPACE_TILE_COMPLETED";
	public  static final String BROADCAST_PARSE_PROFILE_TILE_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_PROFILE_TILE_COMPLETED";
	public  static final String BROADCAST_PARSE_TRAFFIC_TILE_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_TRAFFIC_TILE_COMPLETED";
	public  static final String BROADCAST_PARSE_LAYER_TILE_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_LAYER_TILE_COMPLETED";
	public  static final String BROADCAST_PARSE_LOCATION_COMPLETED = "com.autonavi.minimap.sns.snsinterface.PARSE_LOCATION_COMPLETED";
	public  static final String BROADCAST_SENDING_STATE = "com.autonavi.minimap.sns.snsinterface.SENDING_SATE";
	private Context mContext;
	/**
	 * Used without a null check by parseLayerTile, so it must be set through setHandler before
	 * that method runs.
	 */
	private Handler handler;
	String acType = "";
	public MessageCallback(Context context){
		this.mContext = context;
	}
 
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * 解析矢量拉面返回的数据
	 * @param jsonBody
	 * @throws JSONException
	 */
	public void parseTrafficTile(JSONObject jsonBody) throws JSONException{
		JSONArray dataArray = jsonBody.getJSONArray("data");
		int layerLength = dataArray.length();
		ArrayList<String> tileIds = new ArrayList<String>();
		HashMap<String,BaseTile> baseTiles = new HashMap<String, BaseTile>();
		for (int i = 0; i < layerLength; i++) {
			JSONObject layer = dataArray.getJSONObject(i);
			JSONArray tileArray = layer.getJSONArray("tile");
			int tileArrayLength = tileArray.length();
			for (int j = 0; j < tileArrayLength; j++) {
				JSONObject tile = tileArray.getJSONObject(j);
				String tileId = tile.getString("tileid");
				BaseTile baseTile = baseTiles.get(tileId);
				if(null == baseTile){
					baseTile = new BaseTile(tileId);
					baseTiles.put(tileId, baseTile);
				}
				// A missing required field in any topic abandons the rest of that tile's topics,
				// but the topics already added stay and the tile is still cached.
				try{
					JSONArray itemArray = tile.getJSONArray("topic");
					int itemLength = itemArray.length();
					for (int k = 0; k < itemLength; k++) {
						JSONObject item = itemArray.getJSONObject(k);
						TrafficTopic newTopic = new TrafficTopic();
						newTopic.setAddress(item.getString("address"));
						// picurl, uids, around and nick are optional; the getString and getInt
						// fields are required.
						newTopic.setPicUrl(item.optString("picurl"));
						newTopic.setX(item.getInt("x"));
						newTopic.setY(item.getInt("y"));
						newTopic.setDeltaSeconds(item.getInt("deltatime"));
						newTopic.setCreateTime(item.getLong("time"));
						newTopic.setTitle(item.getString("title"));
						newTopic.setLayerId(item.getInt("layer"));
						newTopic.setLayerTag(item.getInt("layertag"));
						newTopic.setDirection(item.getInt("direct"));
						newTopic.setWay(item.getInt("way"));
						if(item.has("id")){
							newTopic.setId(item.getInt("id"));
						}
						JSONArray uids = item.optJSONArray("uids");
						if(uids != null){
							int idLength = uids.length();
							for (int x = 0; x < idLength; x++) {
								newTopic.addUids(x, uids.getString(x));
							}
						}
						// polycount defaults to 1. Above 1, tagid, local and isphysic become
						// required, so polycount 3 without tagid drops that topic and the rest of
						// the tile's topics.
						newTopic.setPolyCount(item.optInt("polycount", 1));
						if(newTopic.getPolyCount() > 1){//拥堵
							newTopic.setTagId(item.getInt("tagid"));
							newTopic.setLocal(item.getInt("local"));
							newTopic.setIsPhysic(item.getInt("isphysic"));
						}
						JSONObject around = item.optJSONObject("around");
						if(around != null){
							newTopic.setAroundName(around.getString("name"));
						}
						newTopic.setNickName(item.optString("nick"));
						newTopic.setTileId(tileId);
						
						baseTile.getTopicList().add(newTopic);
					}
				}catch (JSONException e) {
				}
			}
		}
		//缓存单元格
		Iterator<String> keyIt = baseTiles.keySet().iterator();
		while (keyIt.hasNext()) {
			String tileId = keyIt.next();
			BaseTile tile = baseTiles.get(tileId);
			TrafficTileCache.getInstance().addToCacheList(tileId, tile);
			tileIds.add(tileId);
			tile.setLastActiveTime(System.currentTimeMillis());
		}
		//解析完成发广播
		if(tileIds.size() > 0){
			Intent intent = new Intent(BROADCAST_PARSE_TRAFFIC_TILE_COMPLETED);
			intent.putExtra("data", tileIds);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}
	
	/**
	 * 解析图层矢量拉面返回的数据
	 * @param jsonBody
	 * @throws JSONException
	 */
	public void parseLayerTile(JSONObject jsonBody) throws JSONException{
		// "data" is optional here; when it is absent nothing is updated or sent.
		JSONArray dataArray = jsonBody.optJSONArray("data");
		if(dataArray != null){
			int layerLength = dataArray.length();
			for(int i = 0;i<layerLength;i++){
				// An existing layer is updated in place with parse; otherwise a new one is built
				// from the same JSON. Either way it is stored under its own mLayerId.
				Layer layer = LayerList.mLayerMap.get(dataArray.getJSONObject(i).getInt("layerid"));
				if(layer == null )
					layer = new Layer(dataArray.getJSONObject(i));
				else
					layer.parse(dataArray.getJSONObject(i));
				LayerList.mLayerMap.put(layer.mLayerId, layer);
				
				Intent intent = new Intent(BROADCAST_PARSE_LAYER_TILE_COMPLETED);
				intent.putExtra("data", layer.mRequestedTileIds);
				intent.putExtra("layerid",layer.mLayerId);
				// One message with what 1002 is sent per layer, carrying the intent for the
				// Handler's owner to act on.
				Message msg = new Message();
				msg.what = 1002;
				msg.obj = intent;
				handler.sendMessage(msg);
			}
		}
		
	}
	
	
	/**
	 * 解析热门话题列表
	 */
	private void parseHotTopicList(JSONObject jsonBody) throws JSONException{
		JSONArray dataArray;
		
		dataArray = jsonBody.getJSONArray("data");
		ArrayList<String> hotTopicList = new ArrayList<String>(dataArray.length());
		for (int i = 0; i < dataArray.length(); i++) {
			String tag = dataArray.getJSONObject(i).getString("tag");
			hotTopicList.add(tag);
		}
		
		try (FileOutputStream fOutput = mContext.openFileOutput("hottopic.txt",Context.MODE_PRIVATE); //会保存在data/data/package_name/files下面
			ObjectOutputStream out = new ObjectOutputStream(fOutput)) { 
			
			out.writeObject(hotTopicList); 
			out.flush(); 
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * uid, nick, photourl and isfriends are all required, so one incomplete entry throws before
	 * friends.txt is touched. Otherwise the whole list overwrites the file, and IO errors are only
	 * printed.
	 */
	private void parseFriends(JSONObject jsonBody) throws JSONException{
		JSONArray dataArray;
		
		dataArray = jsonBody.getJSONArray("data");
		ArrayList<Friend> friendList = new ArrayList<Friend>(dataArray.length());
		for (int i = 0; i < dataArray.length(); i++) {
			JSONObject obj = dataArray.getJSONObject(i);
			String uid = obj.getString("uid");
			String nick = obj.getString("nick");
			String photourl = obj.getString("photourl");
			int isfriends = obj.getInt("isfriends");
			friendList.add(new Friend(uid, nick, photourl, isfriends));
		}
		
		try (FileOutputStream fOutput = mContext.openFileOutput("friends.txt",Context.MODE_PRIVATE); //会保存在data/data/package_name/files下面
			ObjectOutputStream out = new ObjectOutputStream(fOutput)) { 
				out.writeObject(friendList); 
			out.flush(); 
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析实时定位的数据
	 * @param jsonBody
	 */
	private void parseLocation(JSONArray jsonBody){
		if(null != jsonBody){
			com.autonavi.map.group.Friend user;
			int len = jsonBody.length();
			HashMap<String, com.autonavi.map.group.Friend> friends = new HashMap<String, com.autonavi.map.group.Friend>();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject itemObj = jsonBody.getJSONObject(i);
					String userID = itemObj.optString("userid");
					String nickName = itemObj.optString("nickname");
					String name = itemObj.optString("displayname");
					// mobile is required and decrypted with the SSO key; a missing value or a
					// decrypt failure drops only this entry.
					String phoneNumber = DES.getInstance(serverkey.getSsoKey()).decrypt(itemObj.getString("mobile"));
					GeoPoint poiPoint = new GeoPoint(-1, -1);
					// optInt defaults to 0, so a missing x or y gives 0 rather than the -1 set
					// above.
					poiPoint.x = itemObj.optInt("x");
					poiPoint.y = itemObj.optInt("y");
					String lastTime = URLDecoder.decode(itemObj.optString("lasttime"),"UTF-8");
					String address = URLDecoder.decode(itemObj.optString("address"),"UTF-8");
					int relation = itemObj.optInt("relation");
					// A missing lsr gives sharing rule 0, and a missing status gives invisibility
					// 1.
					int sharingRule = itemObj.optInt("lsr", 0);
					int isInvisible = itemObj.optInt("status", 1);
					user = new com.autonavi.map.group.Friend(name,phoneNumber,nickName,userID, 1, 0, 1,poiPoint,
								lastTime,address,relation);
					user.mIsInvisible = isInvisible;
					user.mSharingRule = sharingRule;
					// Keyed by decrypted phone number, so two entries with the same number leave
					// only the later one.
					friends.put(phoneNumber, user);
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			Intent intent = new Intent(BROADCAST_PARSE_LOCATION_COMPLETED);
			intent.putExtra("data", friends);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}
}
