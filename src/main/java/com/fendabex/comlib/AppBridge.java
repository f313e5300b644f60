package com.fendabex.comlib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.socketclient.ChatClient;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;
import com.mj.hx.yl.push.PushType;

/**
 * Hooks the shared library calls into the hosting app; one instance is obtained from the
 * application object.
 */
public abstract class AppBridge {
	protected AppBridge()
	{}
	
	public static AppBridge getInstance(Context context) {
		return MyApplicationL.getInstance(context).getAppBridge();
	}


	public static  interface UserCycle{
		

		/**
		 * 登陆后调用一些初始化方法
		 * 
		 * @param c
		 */
		public void onUserLogin(Context c);
		
		
		/**
		 *退出后调用一些退出清除方法
		 *
		 * @param c
		 */
		public void onUserOutLogin(Context c);
		
		
		/**
		 * 对数据进行解析后回调
		 * @param application
		 * @param clientId
		 * @param chatMsgEntity
		 * @param isReceiveMsg true 收到消息,false 发送消息
		 */
		public void onReceiveChatMsgAtUI(Application application,long clientId,ChatMsgEntity chatMsgEntity,boolean isReceiveMsg,boolean isSoundAble);
		
		/**
		 * 发送信息失败后调用
		 * @param context
		 * @param clientId
		 * @param fileEntity
		 */
		public void onSendFileFailAtBack(Context context,long clientId,FileEntity fileEntity);
		
		/**
		 * 发送信息成功后调用
		 * @param context
		 * @param clientId
		 * @param fileEntity
		 * @param msg
		 */
		public  void onSendFileSuccessAtBack(Context context,long clientId,FileEntity fileEntity,  ConsultMsgSendPo msg);
		
	
		
		/**
		 * 添加一条消息到本地
		 * @param context
		 * @param sendPoEntity
		 * @param addSuccess
		 */
		public void onAddMsgAtBack(Context context,ConsultMsgSendPo sendPoEntity,boolean addSuccess);
		
		
		/**
		 * 每次连接成功后调用(保证长链接为有效)
		 * @param chatClient
		 */
		public void onChatClientConnectSuccess(ChatClient chatClient);


		/**
		 * 据客户退出到聊天消息
		 * @param activity
		 * @param consultId
		 */
		public void onConsultEndAtBack(Context activity, String consultId);
	}
	
	/**
	 * 用户登陆退出循环所需回调方法
	 * @return
	 */
	public abstract UserCycle getUserCycle();
	

	/**
	 * 自己写所有ping 和接收类型的 short
	 * @return
	 */
	public abstract  PushType[] getPushTypes();
	/**
	 * 知道跳回到入口
	 * @param c
	 */
	public abstract void  goLaunchActivity(Context c);
	
	
	//以下作用于接口上
	/**
	 * 上传病例图片
	 * @param context
	 * @param userId
	 * @param consultId
	 * @param body_name
	 * @param imageDesc
	 * @param fileName
	 * @param stopAble
	 * @param upProgress
	 * @return
	 */
	public abstract Result UpImageChatConsult(Context context,String userId,String consultId,String body_name,String imageDesc,String fileName,StopAble stopAble,ProgressUpAble<ProgressData<String>> upProgress );
	/**
	 * 上传语音
	 * @param context
	 * @param userId
	 * @param consultId
	 * @param body_name
	 * @param imageDesc
	 * @param fileName
	 * @param stopAble
	 * @param upProgress
	 * @return
	 */
	public abstract Result UpVoiceChatConsult(Context context,String userId,String consultId,String body_name,String imageDesc,String fileName,StopAble stopAble,ProgressUpAble<ProgressData<String>> upProgress );
	
	/**
	 * 上传免费会诊图片
	 * @param context
	 * @param userId
	 * @param fileName
	 * @param stopAble
	 * @param upProgress
	 * @return
	 */
	public abstract   Result UpImageFreeConsult(Context context,String userId,String fileName,StopAble stopAble,ProgressUpAble<ProgressData<String>> upProgress );
	
	/**
	 * 设置页面
	 */
	public abstract  void goImageSetLabelActivity(Activity activity,String fileName,int requestCode);
	/**
	 * 编辑label
	 * @param activity
	 * @param fileName
	 * @param msgId
	 * @param requestCode
	 */
	public abstract  void goImageSetLabelActivityEdit(Activity activity,String fileName,long msgId,int requestCode);
	
	/**
	 * Opens the camera screen for labelling a new image; the result returns under requestCode.
	 */
	public abstract  void goImageSetLabelCameraActivity(Activity activity,int requestCode);
	/**
	 * fra调用的
	 * @param activity
	 * @param requestCode
	 */
	public abstract void goImageSetLabelCameraActivity(Fragment activity,int requestCode);
	
	
	//以下这三个需要在子线程中完成
	/**
	 * 更新cline id
	 * @param context
	 * @param userId
	 * @param clineId
	 * @return
	 */
	public abstract  Result  updataClientID(Context context,String userId,String clineId );
	
	/**
	 * Network call; like the calls around it, it is meant to run off the main thread.
	 */
	public abstract Result getConsultMsgs(Context context,String userId,String consultId,StopAble stopAble);
	
	/**
	 * Network call made off the main thread; stopAble lets the caller abandon the request.
	 */
	public abstract Result sendText(Context context,String userId,String consultId,String msg,StopAble stopAble);
	
	
	
	
	
	/**
	 *更新出错
	 * @param context
	 * @param userId
	 * @param consultId
	 * @param errorString
	 * @return
	 */
	public abstract  Result  upError(Context context,String userId,String consultId,String errorString);
	
	/**
	 * 连接到服务器失败时
	 * @return
	 */
	public abstract   Result  upDataResolveFail(Context context,String userId,String consultId);
	
	/**
	 * 等于imageloader里面的图片加载器
	 * @param context
	 * @param requestImageSize 图片像素大网络 一般是80dp  600dp 208dp等这样的
	 * @return
	 */
	public abstract  ImageViewLoadHelp createImageViewLoadHelpHead(Context context, int requestImageSize);
	

	
	/**
	 * 创建头像
	 * @param context
	 * @param mBitmapResizeToScreen true 使丰满
	 * @param defIconResid
	 * @param cycleHelp
	 * @return
	 */
	public abstract  ImageViewLoadHelp createImageViewLoadHelpHead(Context context,boolean mBitmapResizeToScreen,int defIconResid,CycleHelp  cycleHelp);
	
	/**
	 * 得到原图地址
	 * @param context
	 * @param origonalUrl
	 * @return
	 */
	public abstract  String getImageUrlByBig(Context context,String origonalUrl);
	
	/**
	 * 得到 websocket uri
	 * @return
	 */
	public abstract   String getChatWebSocketUri();

	/**
	 * true 表示还未延时点击
	 * @return
	 */
	public abstract boolean isCanDisChat();
	/**
	 * 设置延时点击秒数 单位秒
	 * @return 小于0为一直延时  等于0 为不延时 大于0为延时
	 */
	public abstract int disChatDelayedSecond( );






}
