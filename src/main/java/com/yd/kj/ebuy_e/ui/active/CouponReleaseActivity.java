/*
 * Android screen that collects a coupon's fields through input dialogs and a date picker, then
 * submits them either as a new coupon or as an edit of one passed in the intent. The labelled
 * TextViews are the only store of form state: each setParam method writes a display string with a
 * unit, and the matching getParam parses the bare value back out. Price and minimum-amount setters
 * check each other, and the date setter checks start against end, restoring the old text on
 * conflict. onSubmit runs UpTask when no coupon was passed in and EditTask otherwise, and the task
 * fields block a second submission while one is pending.
 */
package com.yd.kj.ebuy_e.ui.active;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.DateHelp;
import com.fendabex.comlib.help.RunnablePR;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ValidatorHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressDataImpl;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.help.UIViewHelp;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.CouponPreTo;

import java.util.Calendar;
import java.util.Date;

public class CouponReleaseActivity extends BaseFragmentActivity implements DatePickerDialog.OnDateSetListener{

	/**
	 * The pending add task; while it is non-null, onSubmit starts no new one, and onEnd clears it.
	 */
	private UpTask oldUpTask;
	private EditTask oldEditTask;
	/**
	 * Coupon read from the "editCouponPreTo" extra; non-null means edit mode, which locks most
	 * fields and makes onSubmit send EditTask.
	 */
	private CouponPreTo editCouponPreTo;
	private TextView tv_name;		//名称
	private TextView tv_price;		//面额
	private TextView tv_num_use;	//使用张数
	private TextView tv_num_all;	//总张数
	private TextView tv_time_start;	//开始时间
	private TextView tv_time_end;	//结束时间
	private TextView tv_price_base;	//满减条件
	private TextView tv_remark;		//备注信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_release);
		TitleBarView.initfromForceAttachBack(this);
		editCouponPreTo = (CouponPreTo) getIntent().getSerializableExtra("editCouponPreTo");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_num_use = (TextView) findViewById(R.id.tv_num_use);
		tv_num_all = (TextView) findViewById(R.id.tv_num_all);
		tv_time_start = (TextView) findViewById(R.id.tv_time_start);
		tv_time_end = (TextView) findViewById(R.id.tv_time_end);
		tv_price_base = (TextView) findViewById(R.id.tv_price_base);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		((View)tv_num_use.getParent()).setVisibility(View.GONE);//隐藏"每人使用次数"
		//初始化数据
		if(editCouponPreTo != null){//是修改优惠劵的
			binDataEdit();
		}
	}
	
	/** 绑定数据之修改模式 */
	private void binDataEdit(){
		TitleBarView.init(this).setTitleStr("编辑优惠劵");
		// In edit mode only the end time and remark stay editable, which are the values EditTask
		// sends besides the id and type flag.
		tv_name.setEnabled(false);
		tv_price.setEnabled(false);
		tv_num_use.setEnabled(false);
		tv_num_all.setEnabled(false);
		tv_time_start.setEnabled(false);
		tv_price_base.setEnabled(false);
		int _333 = getResources().getColor(R.color.text_2);
		tv_name.setTextColor(_333);
		tv_price.setTextColor(_333);
		tv_num_use.setTextColor(_333);
		tv_num_all.setTextColor(_333);
		tv_time_start.setTextColor(_333);
		tv_price_base.setTextColor(_333);
		// Price is set before the minimum amount, so the price check sees an empty minimum and
		// passes; the minimum-amount setter then compares against this price and keeps the empty
		// field if the price is higher.
		setParamName(editCouponPreTo.title);
		setParamPrice(editCouponPreTo.coupon_value);
		setParamNumAll(editCouponPreTo.coupon_num);
		// Start is written before end, so the start-before-end check in setParamTime takes effect
		// when the end date is written.
		setParamTime(editCouponPreTo.start_time, tv_time_start);
		setParamTime(editCouponPreTo.end_time, tv_time_end);
		setParamPriceBase(editCouponPreTo.min_amount);
		setParamRemark(editCouponPreTo.coupon_remark);
	}
	
	/** 面额 */
	public void onPrice(final View v){
		// getParamPrice strips the " 元" suffix, so the dialog is prefilled with the bare number.
		String price = getParamPrice();
		UIViewHelp.showInputDialog(this, "优惠劵的面额", price, "请输入优惠劵的面额", "确定", "取消", InputType.TYPE_CLASS_NUMBER, new RunnablePR<CharSequence, Void>(){
			@Override
			public Void run(CharSequence p) {
				setParamPrice(p);
				return null;
			}
		}, null);
	}
	
	/** 发行数量 */
	public void onNumAll(final View v){
		String price = getParamNumAll();
		UIViewHelp.showInputDialog(this, "优惠劵发行的数量", price, "请输入发行数量", "确定", "取消", InputType.TYPE_CLASS_NUMBER, new RunnablePR<CharSequence, Void>(){
			@Override
			public Void run(CharSequence p) {
				// A null result becomes "", which clears the field instead of showing " 张".
				setParamNumAll(p == null ? "" : p.toString());
				return null;
			}
		}, null);
		
	}
	
	/** 每个用户可占用次数 */
	@Deprecated/*暂时不使用*/
	public void onNumUse(final View v){
		// Its row is hidden in onCreate, so the text stays empty and UpTask normally sends an
		// empty per-user count.
		String price = getParamNumUse();
		UIViewHelp.showInputDialog(this, "每个用户可领用次数", price, "请输入每个用户可领用次数", "确定", "取消", InputType.TYPE_CLASS_NUMBER, new RunnablePR<CharSequence, Void>(){
			@Override
			public Void run(CharSequence p) {
				setParamNumUse(p);
				return null;
			}
		}, null);
	}
	
	public void onTimeStart(final View v){
		// The clicked view must be the date TextView itself: its text seeds the picker and it
		// becomes the field that onDateSet writes.
		TextView tv = (TextView) v;
		onTimeSelect(tv.getText().toString(), v);
	}
	
	public void onTimeEnd(final View v){
		TextView tv = (TextView) v;
		onTimeSelect(tv.getText().toString(), v);
	}
	
	private void onTimeSelect(String dataStr, final View v){
		int[] data/*年，月，日*/ = null;
		try {
			String[] ss = dataStr.split("[-]");
			// DatePickerDialog takes zero-based months, so a month written as 5 becomes index 4;
			// text with fewer than three parts or non-numbers throws here and leaves data null.
			data = new int[]{Integer.parseInt(ss[0]), Integer.parseInt(ss[1])-1, Integer.parseInt(ss[2])};
		} catch (Exception e) {}
		if(data == null){
			//弹出当前日期
			Calendar c = Calendar.getInstance();
			// Empty or unparsable text opens the picker on today's date.
			mDatePickerDialog = new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}else {
			mDatePickerDialog = new DatePickerDialog(activity, this, data[0], data[1], data[2]);
		}
		mDatePickerDialog.show();
		// The start field's tag is the shared slot remembering which date field is being edited;
		// onDateSet reads it back after the user picks a date.
		tv_time_start.setTag(v);//记录正在选择日期的控件
	}
	
	private DatePickerDialog mDatePickerDialog;
	
	/** 日期选择 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		mDatePickerDialog = null;
		// month+1 turns the picker's index back into a calendar month; the text is written without
		// zero padding, in the same year-month-day shape that onTimeSelect splits.
		setParamTime(year + "-" + (month+1) + "-" + day, (View) tv_time_start.getTag());
	}
	
	/** 订单金额 */
	public void onPriceBase(final View v){
		// getParamPriceBase returns only the amount token from the "购满 X 元使用" display text.
		String price = getParamPriceBase();
		UIViewHelp.showInputDialog(this, "满减条件", price, "满足指定金额才能使用", "确定", "取消", InputType.TYPE_CLASS_NUMBER, new RunnablePR<CharSequence, Void>(){
			@Override
			public Void run(CharSequence p) {
				setParamPriceBase(p);
				return null;
			}
		}, null);
	}
	
	/** 备注 */
	public void onRemark(final View v){
		// The dialog's edit_content view is given the dp200px height so longer remarks have room.
		ViewHelp.setViewHeigth(
				UIViewHelp.showInputDialog(this, "备注信息", getParamRemark(), "请输入优惠劵的备注信息", "确定", "取消", InputType.TYPE_CLASS_TEXT, new RunnablePR<CharSequence, Void>(){
					@Override
					public Void run(CharSequence p) {
						setParamRemark(p);
						return null;
					}
				}, null).findViewById(R.id.edit_content), ViewHelp.getPX(activity, R.dimen.dp200px));
	}
	
	/** 提交发布或编辑 */
	public void onSubmit(final View v){
		// Edit mode skips the empty-field checks, as the locked fields were filled from the
		// coupon.
		if(editCouponPreTo != null){//编辑
			if(oldEditTask == null){
				oldEditTask = new EditTask(application);
				oldEditTask.exec();
			}
		}else {//添加
			// The || chain stops at the first field the helper reports as empty, and the
			// submission is dropped.
			if(	ValidatorHelp.validatorIsEmpty(tv_name) 	// 优惠劵的名称不能为空
					|| ValidatorHelp.validatorIsEmpty(tv_price) 	// 优惠劵的面额不能为空
					|| ValidatorHelp.validatorIsEmpty(tv_num_all) 	// 数量不能为空
					|| ValidatorHelp.validatorIsEmpty(tv_time_start) 	// 开始时间不能为空
					|| ValidatorHelp.validatorIsEmpty(tv_time_end) 	// 结束时间不能为空
					|| ValidatorHelp.validatorIsEmpty(tv_price_base) 	// 基础金额不能为空
					){
				return;
			}
			// Repeated taps while an add task is pending do nothing.
			if(oldUpTask == null){
				oldUpTask = new UpTask(application);
				oldUpTask.exec();
			}
		}
	}
	
	private void setParamName(String s){
		tv_name.setText(s);
	}
	
	private String getParamName(){
		return tv_name.getText().toString();
	}
	
	private String getParamRemark(){
		return tv_remark.getText().toString();
	}
	
	private void setParamRemark(CharSequence p){
		tv_remark.setText(p);
	}
	
	/**
	 * 获取开始时间秒，-1代笔时间无效
	 */
	private long getParamStartTime(){
		Date d = DateHelp.toDate(DateHelp.getDateFormatyyyy_MM_dd(), tv_time_start.getText().toString());
		// Converts milliseconds to seconds; -1 when the helper returns no date, which the
		// start-before-end check treats as unset.
		return d==null?-1:d.getTime()/1000;
	}
	
	/**
	 * 获取结束时间秒-1代笔时间无效
	 */
	private long getParamStartEnd(){
		// Despite its name, this reads the end-date field.
		Date d = DateHelp.toDate(DateHelp.getDateFormatyyyy_MM_dd(), tv_time_end.getText().toString());
		return d==null?-1:d.getTime()/1000;
	}
	
	/** 设置日期，结束时间不晚于开始时间则还原 */
	private void setParamTime(String dataStr/*yyyy-M-d*/, View v){
		TextView tv = (TextView) v;
		// Kept so a rejected date can be put back.
		String oldTimeStr = tv.getText().toString();
		tv.setText(dataStr);
		long startt = getParamStartTime();
		long starte = getParamStartEnd();
		// Equal dates are rejected too, so the end must fall on a later day than the start; the
		// check runs only when both fields parse.
		if(startt>-1 && starte>-1 && startt>=starte){
			ViewHelp.showTipsView(activity, "结束时间不能小于开始时间");
			tv.setText(oldTimeStr);
		}
	}
	
	private String getParamPriceBase(){
		String price = "";
		try{
			// "购满 50 元使用" splits into three tokens, and index 1 gives "50"; empty text yields one
			// token, so the index throws and "" is returned.
			price = tv_price_base.getText().toString().split(" ")[1];
		} catch (Exception e) {}
		return price == null ? "" : price.trim();
	}
	
	/**
	 * Returns false only when both values are present and the price exceeds the minimum: price 60
	 * with minimum 50 fails, 50 with 50 passes; non-numbers count as 0.
	 */
	private boolean checkPriceIsOk(String price, String priceBase){
		boolean isok = true;
		if(!StringUtils.isEmpty(price) && !StringUtils.isEmpty(priceBase)){
			int priceI = StringUtils.toInt(price, 0);
			int priceBaseI = StringUtils.toInt(priceBase, 0);
			if(priceI > priceBaseI){
				isok = false;
			}
		}
		return isok;
	}
	
	private void setParamPriceBase(CharSequence p){
		String price = getParamPrice();
		String oldPriceBase = getParamPriceBase();
		String newPriceBase = p == null ? "" : p.toString();
		boolean isok = checkPriceIsOk(price, newPriceBase);
		if(!isok){
			ViewHelp.showTipsView(this, "金额应该比优惠劵面额高");
		}
		// On rejection the previous minimum is rewritten, so the field stays unchanged.
		if(!isok){
			p = oldPriceBase;
		}
		// Empty input clears the field rather than showing the wrapper text around nothing.
		if(StringUtils.isEmpty(p)){
			tv_price_base.setText("");
		} else {
			tv_price_base.setText("购满 " + p + " 元使用");
		}
	}
	
	private String getParamNumAll(){
		String price = "";
		try{
			// Takes the count before the " 张" suffix; "" for empty text.
			price = tv_num_all.getText().toString().split(" ")[0];
		} catch (Exception e) {}
		return price;
	}
	
	private void setParamNumAll(String p){
		if(StringUtils.isEmpty(p)){
			tv_num_all.setText("");
		} else {
			tv_num_all.setText(p + " 张");
		}
	}
	
	private String getParamNumUse(){
		String price = "";
		try{
			price = tv_num_use.getText().toString().split(" ")[0];
		} catch (Exception e) {}
		return price;
	}
	
	private void setParamNumUse(CharSequence p){
		if(StringUtils.isEmpty(p)){
			tv_num_use.setText("");
		} else {
			tv_num_use.setText(p + " 张");
		}
	}
	
	private String getParamPrice(){
		String price = "";
		try{
			// Takes the amount before the " 元" suffix, e.g. "30 元" gives "30".
			price = tv_price.getText().toString().split(" ")[0];
		} catch (Exception e) {}
		return price==null?"":price.trim();
	}
	
	private void setParamPrice(CharSequence p){
		String priceBase = getParamPriceBase();
		String oldPrice = getParamPrice();
		String newPrice = p == null ? "" : p.toString();
		// Entering price 80 while the minimum reads 50 fails the check, shows the tip and keeps
		// the old price.
		boolean isok = checkPriceIsOk(newPrice, priceBase);
		if(!isok){
			ViewHelp.showTipsView(this, "金额应该比使用条件低");
		}
		if(!isok){
			p = oldPrice;
		}
		if(StringUtils.isEmpty(p)){
			tv_price.setText("");
		} else {
			tv_price.setText(p + " 元");
		}
	}
	
	/**
	 * Adds a new coupon: exec reads every value from the views and passes them as an array, so
	 * onExecuting does not touch the views.
	 */
	private class UpTask extends AutoAuthoTask<Object[], String, ResponEntity<Void>>{
		private ProgressDialog d;
		public UpTask(Context c) {
			super(UpTask.class.getName(), c, CouponReleaseActivity.this.holdTaskCollection());
		}
		@Override
		public void onPreExecute() {
			// Also registers the task here so the guard in onSubmit holds once execution starts.
			oldUpTask = this;
			super.onPreExecute();
			// The dialog is kept so onProgressUpdate can replace its message with progress text.
			d = ViewHelp.showTaskProgressBarDelayShow(activity, "提交资料", false, this, null);
		}
		@Override
		public void onProgressUpdate(ProgressData<String> values) {
			super.onProgressUpdate(values);
			if(d != null && values != null){
				d.setMessage(values.getData());
			}
		}
		private ProgressData<String> mProgressData;
		@Override
		public ProgressData<String> getDataInstance(boolean isNew) {
			// Reuses one progress holder unless a fresh one is requested.
			if(isNew || mProgressData == null){
				mProgressData = new ProgressDataImpl<String>();
			}
			return mProgressData;
		}
		
		public int exec(){
			// The array order must match the reading order in onExecuting; the times are sent as
			// second counts, or "-1" when unset.
			return execTask(new Object[]{	CouponReleaseActivity.this.getApplicationContext(),
								"" + getParamName(), 
								"" + getParamPrice(),
								"" + getParamNumAll(),
								"" + getParamNumUse(),
								"" + getParamStartTime(),
								"" + getParamStartEnd(),
								"" + getParamPriceBase(),
								"" + getParamRemark()
							});
		}
		
		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			// ip starts at -1 so the first ++ip reads index 0, the Context.
			int ip = -1;
			Context c = (Context) param[++ip];
			String name = (String) param[++ip];
			String price = (String) param[++ip];
			String numAll = (String) param[++ip];
			String numUse  = (String) param[++ip];
			String startTime = (String) param[++ip];
			String endTime = (String) param[++ip];
			String priceBase = (String) param[++ip];
			String Remark = (String) param[++ip];
			ResponEntity<Void> res = ResponEntity.fromJson(Api.add_coupon(c, name, price, numAll, numUse, startTime, endTime, priceBase, Remark, this), null);
			return res;
		}
		
		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			// Clears the field only if it still refers to this task, leaving any newer task
			// registered.
			if(oldUpTask == this){
				oldUpTask = null;
			}
			ViewHelp.disTaskProgressBar(this);
			// The progress bar is always dismissed, but no tips or dialogs are shown when the task
			// was cancelled or the screen is exiting.
			if(isCancel || CouponReleaseActivity.this.isExit()){
				return;
			}
			r.showTips(activity);
			// On success the screen closes once the user confirms the dialog.
			if(r.isSuccess()){
				ViewHelp.showAlertTipsDialog(activity, "优惠劵发布成功", "确定", new Runnable() {
					@Override
					public void run() {
						CouponReleaseActivity.this.finish();
					}
				});
			}
		}
	}
	
	/**
	 * Updates an existing coupon, sending only its id, type flag, end time and remark, the values
	 * edit mode leaves open.
	 */
	private class EditTask extends AutoAuthoTask<Object[], String, ResponEntity<Void>>{
		public EditTask(Context c) {
			super(EditTask.class.getName(), c, CouponReleaseActivity.this.holdTaskCollection());
		}
		@Override
		public void onPreExecute() {
			oldEditTask = this;
			super.onPreExecute();
			ViewHelp.showTaskProgressBarDelayShow(activity, "提交资料", false, this, null);
		}
		
		public int exec(){
			// The type flag goes in boxed as a Boolean and is unboxed again in onExecuting.
			return execTask(new Object[]{	CouponReleaseActivity.this.getApplicationContext(),
					editCouponPreTo.coupon_id+"", 
					Boolean.valueOf(editCouponPreTo.isTypePrice()),
					getParamStartEnd()+"",
					getParamRemark()+""
			});
		}
		
		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			int ip = -1;
			Context c = (Context) param[++ip];
			String couponId = (String) param[++ip];
			boolean isTypePrice = (boolean)(Boolean) param[++ip];
			String EndTime = (String) param[++ip];
			String Remark = (String) param[++ip];
			ResponEntity<Void> res = ResponEntity.fromJson(Api.edit_coupon(c, couponId, isTypePrice, EndTime, Remark,  this), null);
			return res;
		}
		
		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			// Releases the double-submit guard only if this task is still the registered one.
			if(oldEditTask == this){
				oldEditTask = null;
			}
			ViewHelp.disTaskProgressBar(this);
			if(isCancel || CouponReleaseActivity.this.isExit()){
				return;
			}
			r.showTips(activity);
			if(r.isSuccess()){
				ViewHelp.showAlertTipsDialog(activity, "优惠劵修改成功", "确定", new Runnable() {
					@Override
					public void run() {
						CouponReleaseActivity.this.finish();
					}
				});
			}
		}
	}
}
