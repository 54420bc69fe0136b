/*
 * Shows the signed-in customer's own page. On each start it fires four async requests (version
 * check, search visibility, face, signature). Their replies land in onTaskComplete, keyed by task
 * id, and fill the version banner, the visibility label, the face image and the signature text.
 * Fourteen buttons share one click listener: each either opens another screen or opens a dialog
 * whose input is checked locally before a create or update request is sent. Replies with code
 * "10000" count as success throughout, and the visibility toggle and update button rely on state
 * that only arrives with earlier replies.
 */
package com.selvavio.qianliyan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.selvavio.base.BaseMessage;
import com.selvavio.base.BaseService;
import com.selvavio.base.BaseUiAuth;
import com.selvavio.base.C;
import com.selvavio.model.Autograph;
import com.selvavio.model.Face;
import com.selvavio.model.Production;
import com.selvavio.service.UpdateService;
import com.selvavio.util.UpdateVersion;

import java.util.HashMap;

public class UiMine extends BaseUiAuth {

	private String TAG = "UiMine";
	private String showTitle,showMessage,mToast;
	/**
	 * oldVersion and newVersion are filled by the 1067 reply and later handed to the update
	 * service. autographContent keeps the last submitted signature so the 1101 success reply can
	 * display it.
	 */
	private String customerId,oldVersion,newVersion,autographContent,labelContent;
	private Button lianpuButon,qianmingButton,moshiButton,biaoqianButton,
	caifuButton,bingdongButton,huanqiuButton,dishuButton,
	shuoshuoButton,yaoyaoButton,danmuButton,zhantieButton,liuyanButton,gengxinButton;
	/**
	 * Search visibility as last reported by the server. It is null until a 1065 reply arrives,
	 * then true for visible and false for hidden, and it is flipped after each successful 1064
	 * update.
	 */
	private Boolean iShow;
	private Bitmap faceBitmap;
	private ImageView faceView;
	private RelativeLayout versionLayout;
	private TextView autographText,showText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_mine);
		this.versionLayout = (RelativeLayout) this.findViewById(R.id.version);
		this.faceView = (ImageView) this.findViewById(R.id.face);
		this.autographText = (TextView) this.findViewById(R.id.personality);
		this.showText = (TextView) this.findViewById(R.id.show);
		this.lianpuButon= (Button) this.findViewById(R.id.lianpu);
		this.qianmingButton = (Button) this.findViewById(R.id.qianming);
		this.moshiButton = (Button) this.findViewById(R.id.moshi);
		this.biaoqianButton = (Button) this.findViewById(R.id.biaoqian);
		this.caifuButton = (Button) this.findViewById(R.id.jinkuang);
		this.bingdongButton = (Button) this.findViewById(R.id.bingdong);
		this.huanqiuButton = (Button) this.findViewById(R.id.huanqiu);
		this.dishuButton = (Button) this.findViewById(R.id.dishu);
		this.shuoshuoButton = (Button) this.findViewById(R.id.shuoshuo);
		this.yaoyaoButton = (Button) this.findViewById(R.id.yaoyao);
		this.danmuButton = (Button) this.findViewById(R.id.danmu);
		this.zhantieButton = (Button) this.findViewById(R.id.zhantie);
		this.liuyanButton = (Button) this.findViewById(R.id.liuyan);
		this.gengxinButton = (Button) this.findViewById(R.id.gengxin);
		
		// Every button shares mOnClickListener, which dispatches on the clicked view's id.
		this.lianpuButon.setOnClickListener(mOnClickListener);
		this.qianmingButton.setOnClickListener(mOnClickListener);
		this.moshiButton.setOnClickListener(mOnClickListener);
		this.biaoqianButton.setOnClickListener(mOnClickListener);
		this.caifuButton.setOnClickListener(mOnClickListener);
		this.bingdongButton.setOnClickListener(mOnClickListener);
		this.huanqiuButton.setOnClickListener(mOnClickListener);
		this.dishuButton.setOnClickListener(mOnClickListener);
		this.shuoshuoButton.setOnClickListener(mOnClickListener);
		this.yaoyaoButton.setOnClickListener(mOnClickListener);
		this.danmuButton.setOnClickListener(mOnClickListener);
		this.zhantieButton.setOnClickListener(mOnClickListener);
		this.liuyanButton.setOnClickListener(mOnClickListener);
		this.gengxinButton.setOnClickListener(mOnClickListener);
		
		// Sets the fourth bottom tab's background to the wode_0 drawable.
		ImageButton mineImageButton= (ImageButton) findViewById(R.id.main_tab_4);
		mineImageButton.setBackgroundResource(R.drawable.wode_0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	    // This runs on every start, not only on creation, so returning from UiMood or any other
	    // screen reloads face, signature, visibility and version. The four replies may arrive in
	    // any order, and each is handled on its own in onTaskComplete.
	    customerId = customer.getId();
	    this.doTaskAsync(1067,"/customer/updateVersion");
	    this.doTaskAsync(1065,"/customer/getSearch");
	    HashMap<String, String>faceParams = new HashMap<String, String>();
		faceParams.put("customerId",customerId);
		this.doTaskAsync(1071,"/face/faceView",faceParams);
		HashMap<String, String>auParams = new HashMap<String, String>();
		auParams.put("customerId",customerId);
		this.doTaskAsync(1102,"/autograph/autographView",auParams);
	}


/* 点击事件------------------------------------------------------------------------------------------------------------------------------------------- start */

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lianpu:
				lianpuAction();
				break;
			case R.id.qianming:
				qianmingAction();
				break;
			case R.id.moshi:
				moshiAction();
				break;
			case R.id.biaoqian:
				biaoqianAction();
				break;
				
			case R.id.jinkuang:
				jinkuangAction();
				break;
			case R.id.bingdong:
				bingdongAction();
				break;
			case R.id.huanqiu:
				huanqiuAction();
				break;
			case R.id.dishu:
				dishuAction();
				break;
				
			case R.id.shuoshuo:
				shuoshuoAction();
				break;
			case R.id.yaoyao:
				yaoyaoAction();
				break;
			case R.id.danmu:
				danmuAction();
				break;
			case R.id.zhantie:
				zhantieAction();
				break;
				
			case R.id.liuyan:
				liuyanAction();
				break;
			case R.id.gengxin:
				gengxinAction();
				break;
				
			default:
				break;
			}
		}
	};


	/*环球*/
	private void huanqiuAction(){
		// Each plain navigation action shows a toast first and then forwards to its target screen.
		mToast = this.getString(R.string.mine_huanshi);
		this.toast(mToast);
		forward(UiGlobe.class);
	}


	/*创建标签*/
	private void biaoqianAction(){
		final EditText edit = new EditText(this.getContext());
		edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit.setGravity(Gravity.TOP);
		edit.setSingleLine(false);
		edit.setHorizontallyScrolling(false);
		edit.setMaxWidth(300);
		edit.setMaxLines(25);
		String title = this.getString(R.string.mine_qianbiao);
		String message = this.getString(R.string.mine_biaorong);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(R.drawable.biaoqian);
		builder.setView(edit);
		builder.setPositiveButton(this.getString(R.string.mine_yes),
				new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String labelContent = edit.getText().toString().trim();
			testLabel(labelContent);
		}});
		builder.setNegativeButton(this.getString(R.string.mine_no),null);
		builder.create().show();
	}
	
	/**
	 * Validates label text before sending it whole as one content string. The text is split on the
	 * full-width comma into at most six parts, and each part needs a getLength from 1 to 5. For
	 * example, "ab，cde" gives two parts and is sent. Seven parts get the count message, and
	 * "ab，，cd" has an empty middle part and gets the length message.
	 */
	private void testLabel(String label){
		//判断输入是否为空
		if(getLength(label) > 0){
			// Java's split drops trailing empty strings, so a trailing comma as in "ab，" leaves a
			// single part rather than an empty one.
			String[] sArray= label.split("，");
			//判断标签是否大于6
			if (sArray.length > 6){
				mToast = this.getString(R.string.mine_biaoshu);
				this.toast(mToast);
			}else{
				// The sentinel "1" means every part passed. Any failing part replaces it with the
				// error text, which is then toasted instead of sending the request.
				String showContent = "1";
				//判断标签字数是否符合要求
				for (int i=0;i<sArray.length;i++){
					  String s = sArray[i];
					  if (getLength(s) > 5 ||getLength(s) == 0){
						  showContent = this.getString(R.string.mine_biaozi);
					  }
				}
				if(showContent.equals("1")){
					HashMap<String, String>laParams = new HashMap<String, String>();
					laParams.put("content",label);
					this.doTaskAsync(1074,"/label/labelCreate",laParams);
				}else{
					this.toast(showContent);
				}
			}
		}else{
			mToast = this.getString(R.string.mine_biaokong);
			this.toast(mToast);
		}
	}
	
	
	
	
	/*模式*/
	private void moshiAction(){
		showTitle = this.getString(R.string.mine_biaoti);
		// The text and the value sent both follow iShow, so the request always asks for the
		// opposite of the current state. Until a 1065 reply has set it there is no state to flip.
		if(iShow == null){
			mToast = this.getString(R.string.mine_yichang);
			this.toast(mToast);
			return;
		}
		if(iShow){
			showMessage = this.getString(R.string.mine_bianyin);
		}else{
			showMessage = this.getString(R.string.mine_bianjian);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(showTitle);
		builder.setMessage(showMessage);
		builder.setIcon(R.drawable.fr);
		builder.setPositiveButton(this.getString(R.string.mine_yes),
				new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A currently visible state sends search "0" and a hidden state sends "1". The local
			// flag is not touched here and only flips when the 1064 reply reports success.
			if(iShow){
				HashMap<String, String>sParams = new HashMap<String, String>();
				sParams.put("search","0");
				doTaskAsync(1064,"/customer/updateSearch",sParams);
			}else{
				HashMap<String, String>sParams = new HashMap<String, String>();
				sParams.put("search","1");
				doTaskAsync(1064,"/customer/updateSearch",sParams);
			}
			
		}});
		builder.setNegativeButton(this.getString(R.string.mine_no),null);
		builder.create().show();
	}

	
	/*贴贴*/
	private void zhantieAction(){
		mToast = this.getString(R.string.mine_tietie);
		this.toast(mToast);
		// On Android 6.0 (API 23) and later, the RecordPermission screen opens first with fromUi
		// "2". Older versions go straight to UiZhantie.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			Bundle params = new Bundle();
			params.putString("fromUi","2");
			forward(RecordPermission.class,params);
		}else{
			forward(UiZhantie.class);
		}
	}
	
	
	/*地书*/
	private void dishuAction(){
		mToast = this.getString(R.string.mine_daji);
		this.toast(mToast);
		forward(UiDishu.class);
	}
	
	
	/*说说*/
	private void shuoshuoAction(){
		mToast = this.getString(R.string.mine_shuokan);
		this.toast(mToast);
		forward(UiShuoshuo.class);
	}
	
	
	/*弹幕*/
	private void danmuAction(){
		mToast = this.getString(R.string.mine_danshi);
		this.toast(mToast);
		forward(UiShuashua.class);
	}

	
	/*留言*/
	private void liuyanAction(){
		mToast = this.getString(R.string.mine_messages);
		this.toast(mToast);
		forward(UiJiaoliu.class);
	}
	
	
	/*摇一摇*/
	private void yaoyaoAction(){
		mToast = this.getString(R.string.mine_shake);
		this.toast(mToast);
		Bundle params = new Bundle();
		params.putString("fromUi","0");
		// On API 23 and later, PlayPermission opens first with fromUi "0". Older versions go
		// straight to UiShake without the bundle.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			forward(PlayPermission.class,params);
		}else{
			forward(UiShake.class);
		}
	}
	
	
	/*更新*/
	private void gengxinAction(){
		mToast = this.getString(R.string.mine_getnew);
		this.toast(mToast);
		// Passes the versions stored from the 1067 reply. If that reply has not arrived yet, both
		// are still null at this point.
		BaseService.start(this,UpdateService.class,oldVersion,newVersion);
	}
	
	
	/*脸谱*/
	private void lianpuAction(){
		forward(UiMood.class);
	}
	
	
	/*签名*/
	private void qianmingAction(){
		final EditText edit = new EditText(this.getContext());
		edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit.setGravity(Gravity.TOP);
		edit.setSingleLine(false);
		edit.setHorizontallyScrolling(false);
		edit.setMaxWidth(300);
		edit.setMaxLines(25);
		String title = this.getString(R.string.mine_title);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(R.drawable.autograph);
		builder.setView(edit);
		builder.setPositiveButton(this.getString(R.string.mine_yes),
				new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			autographContent = edit.getText().toString();
			// Accepts a getLength from 1 to 20; unlike labels, the text is not trimmed first. A
			// getLength of 21 or more gets the too-long toast, and a getLength of 0 gets the empty
			// toast.
			if (getLength(autographContent) > 0 && getLength(autographContent) < 21){
				HashMap<String, String>aParams = new HashMap<String, String>();
				aParams.put("content",autographContent);
				doTaskAsync(1101,"/autograph/autographCreate",aParams);
			}else if (getLength(autographContent) > 20) {
				mToast = getString(R.string.mine_full);
				toast(mToast);
			}else{
				mToast = getString(R.string.mine_empty);
				toast(mToast);
			}
			
		}});
		builder.setNegativeButton(this.getString(R.string.mine_no),null);
		builder.create().show();
	}
	
	
	/*金库*/
	private void jinkuangAction(){
		// jinkuang and bingdong both forward with fromUi "0" in the bundle.
		Bundle params = new Bundle();
		params.putString("fromUi","0");
		forward(UiJingbi.class,params);
	}
	
	
	/*冰冻*/
	private void bingdongAction(){
		Bundle params = new Bundle();
		params.putString("fromUi","0");
		forward(UiBingdong.class,params);
	}

	

		@Override
		public void onTaskComplete(int taskId, BaseMessage message) {
			super.onTaskComplete(taskId, message);
			switch (taskId){
				case 1067:{
					if (message.getCode().equals("10000")){
							try {
			                Production production = (Production) message.getResult("Production");
   		           		   newVersion = production.getVersion();
   		           		   // Compares the server's latest version with the one read from the
   		           		   // installed app.
   		           		   oldVersion = UpdateVersion.nowVersion(this);
				           // An installed version of "0.0.0" always hides the banner. Otherwise
				           // the banner shows only when the two versions differ and
				           // UpdateVersion.haveNewest returns false for the server version.
				           if(oldVersion.equals("0.0.0")){
				        	   this.versionLayout.setVisibility(View.GONE);
				           }else{
				        	   if (!newVersion.equals(oldVersion) && !UpdateVersion.haveNewest(newVersion)){
				        		   this.versionLayout.setVisibility(View.VISIBLE);
				        	   }else{
				        		   this.versionLayout.setVisibility(View.GONE);
				        	   }
				           }
				        	   
			      			} catch (Exception e) {
			      				e.printStackTrace();
			      			}
					}
				}break;
				
				//头像
				case 1071:{
					if (message.getCode().equals("10000")){
							try {
								int faceResId;
								Face faceData = (Face) message.getResult("Face");
								// The stored face id is an index into C.resourceNames, the same
								// array UiMood shows as a grid and whose position it sends as
								// faceId. A non-numeric or out-of-range id throws and is only
								// logged, which leaves the previous image in place.
								Integer faceIndex = Integer.parseInt(faceData.getFaceid());
								faceResId = C.resourceNames[faceIndex];
								faceBitmap = BitmapDescriptorFactory.fromResource(faceResId).getBitmap();
								this.faceView.setImageBitmap(faceBitmap);
			      			} catch (Exception e) {
			      				Log.d(TAG,e.toString());
			      			}
					}else{
						// Any non-success code falls back to the first image in C.resourceNames.
						int faceResId;
						faceResId = C.resourceNames[0];
						faceBitmap = BitmapDescriptorFactory.fromResource(faceResId).getBitmap();
						this.faceView.setImageBitmap(faceBitmap);
					}	
				}break;
				
				//签名
				case 1101:{
					if (message.getCode().equals("10000")){
						mToast = getString(R.string.mine_success);
						toast(mToast);
						// Displays the text kept in autographContent at submit time instead of
						// fetching the signature again.
						autographText.setText(autographContent);
					}else{
						mToast = getString(R.string.mine_fail);
						toast(mToast);
					}	
				}break;
				case 1102:{
					if (message.getCode().equals("10000")){
							try {
								Autograph myAu = (Autograph) message.getResult("Autograph");
								mToast = myAu.getContent();
								autographText.setText(mToast);
			      			} catch (Exception e) {
			      				Log.d(TAG,e.toString());
			      			}
					}else{
						// A non-success code puts the mine_biaoqian string into the signature
						// field.
						mToast = getString(R.string.mine_biaoqian);
						autographText.setText(mToast);
					}	
				}break;
				
				//标签创建
				case 1074:{
					if (message.getCode().equals("10000")){
						mToast = this.getString(R.string.mine_biaocheng);
						this.toast(mToast);
					}else{
						mToast = this.getString(R.string.mine_biaobai);
						this.toast(mToast);
						
					}	
				}break;
				
				//可见属性
				case 1065:{
					// Two codes carry meaning here: "10000" means visible and "14001" means
					// hidden. Any other code leaves iShow unchanged, still null on first load, and
					// shows an error toast.
					if (message.getCode().equals("10000")){
						iShow = true;
						mToast = this.getString(R.string.mine_kejian);
						showText.setText(mToast);
					}else if(message.getCode().equals("14001")){
						iShow = false;
						mToast = this.getString(R.string.mine_yincang);
						showText.setText(mToast);
					}else {
						mToast = this.getString(R.string.mine_yichang);
						this.toast(mToast);
					}	
				}break;
				
				case 1064:{
					// Success flips both the flag and the label to the state just requested,
					// without reading it back from the server.
					if (message.getCode().equals("10000")){
						if(iShow){
							iShow = false;
							mToast = this.getString(R.string.mine_yincang);
							showText.setText(mToast);
						}else{
							iShow = true;
							mToast = this.getString(R.string.mine_kejian);
							showText.setText(mToast);
						}
					}else {
						mToast = this.getString(R.string.mine_yichang);
						this.toast(mToast);
					}	
				}break;
				
				default:break;
			}
		}
		
		@Override
		public void onNetworkError(int taskId) {
			super.onNetworkError(taskId);
		}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press (auto-repeats excluded) opens UiVideos. super still runs
		// afterwards, so the activity's default back handling also applies.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){
			forward(UiVideos.class);
		}
		return super.onKeyDown(keyCode, event);
	}

}
