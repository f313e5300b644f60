/*
 * Builds and sends the merchant app's server requests: each public method turns its arguments into
 * a NameValueP array, pairs it with an endpoint URL, and hands both to HttpRequest, returning the
 * Result it gets back. Every URL comes from getAPi, which prepends the static host field that init
 * chooses from the install channel, so init should run before any request. Otherwise getAPi keeps
 * using host's initial value. Most calls go through HttpRequest.getString; login, registration and
 * password reset use the encrypted post helper; image uploads go through HttpRequest.uploadImage
 * and wrap its raw string in a Result themselves.
 */
package com.yd.kj.ebuy_e.netapi;

import android.content.Context;

import com.google.gson.Gson;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.netapi.HttpRequest;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.frame.NameValueP;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so callers use the class directly and all requests share one host value.
 */
public class Api {

    /**
     * Base address shared by every URL that getAPi builds; init overwrites it, and until init runs
     * this initial value is used.
     */
    private static String host="http://service.example";

    /**
     * Encrypted post used by login, Reg and PassAlter; it passes the post method and a fixed key
     * string to HttpRequest.getStringEncrypt along with the caller's params and stop handle.
     */
    public static Result getStringPostEncrypt(Context c,String url,
                                              NameValueP[] params,StopAble sa){
        return HttpRequest.getStringEncrypt(c,url,params,sa,
                HttpRequest.Method.post, "ENCRYPT_KEY_PLACEHOLDER");
    }

    /**
     * Same as getStringPostEncrypt except that it passes the put method to
     * HttpRequest.getStringEncrypt.
     */
    public static Result getStringPutEncrypt(Context c,String url,
                                              NameValueP[] params,StopAble sa){
        return HttpRequest.getStringEncrypt(c,url,params,sa,
                HttpRequest.Method.put,"ENCRYPT_KEY_PLACEHOLDER");
    }

    // 根据渠道号选择接口地址，"000" 为调试渠道
    public static void init(Context c){
        // The channel read from the install decides which base address all later requests use.
        String cha=HttpRequest.getChannel(c);
        String dev="http://backend.example";
        String debug="http://backend.example";
        String release="http://backend.example";
        // There are three outcomes: an empty channel selects dev, "000" selects debug, and any
        // other value, for example "015", selects release.
        if(!StringUtils.isEmpty(cha)){
            if("000".equals(cha)){
                host=debug;
            }else {
                host=release;
            }
        }else {
            host=dev;
        }
    }

    public final static String getAPi(String a){
        return host+a;
    }

    public static String getProtocol(){
        return getAPi("?ct=page&ac=privacy");
    }

    public static String getAbout(){
        return getAPi("?ct=page&ac=about");
    }


    /**
     * 上传推送 token，商家端在 token 后加后缀 _0100
     */
    public static Result post_xgtoken(Context c, String token, StopAble key){
        // For example, token "abc" is sent as "abc_0100" under the name token.
        return HttpRequest.getString(c, getAPi("?ct=xinge&ac=post_xgtoken"),
                new NameValueP[]{new NameValueP("token",token+"_0100")},
                key);
    }


    /**
     * The returned URL comes from HttpRequest.appendParams adding type=1 to imageUrl; the Context
     * argument is not used.
     */
    public static final String getImageUrlByBig(Context c, String imageUrl){
        imageUrl.replace("type=0", "type=1");
        return HttpRequest.appendParams(imageUrl, new NameValueP[]{new NameValueP("type", "1")});
    }

    /**
     * 商家删除礼券
     * @param id 注意是coupon_id
     */
    public static Result delete_coupon(Context c, String id, String type, StopAble key){
        // The id argument goes out as coupon_id and type goes out as coupon_type.
        return HttpRequest.getString(c, getAPi("?ct=coupon&ac=delete_coupon"),
                new NameValueP[]{new NameValueP("coupon_id", id),
                        new NameValueP("coupon_type",type)},key);
    }

    /**
     * 商家删除活动
     */
    public static Result delete_actity(Context c, String id, StopAble key){
        return HttpRequest.getString(c, getAPi("?ct=actity&ac=delete_actity"),
                new NameValueP[]{new NameValueP("actity_id", id) },key);
    }

    /**
     * 商家获得一个活动的详情
     */
    public static Result get_actity(Context c,String id, StopAble key) {
        return HttpRequest.getString(c,getAPi("?ct=actity&ac=get_actity"),
                new NameValueP[]{new NameValueP("actity_id", id)}, key);
    }

    /**
     * 商家获得活动列表
     * @param page_no 页码
     */
    public static Result get_actity_list(Context c,String page_no, StopAble key){
        return HttpRequest.getString(c,getAPi("?ct=actity&ac=get_actity_list"),
                new NameValueP[]{new NameValueP("page_no",page_no) }, key);
    }


    /**
     * 商家添加礼券优惠券
     * @param Name  coupon_name
     * @param Price  coupon_value
     * @param NumAll  coupon_num
     * @param NumUse  coupon_num_limit
     * @param StartTime   start_time
     * @param EndTime   end_time
     * @param PriceBase   min_amount
     * @param Remark  coupon_remark
     */
    public static Result add_coupon(Context c,String Name,String Price,String NumAll,String NumUse,
                                    String StartTime,String EndTime,String PriceBase,String Remark, StopAble key){
        // Each argument is sent under the server field named in the doc comment; note that NumUse
        // (coupon_num_limit) is placed before NumAll (coupon_num) in the array.
        return HttpRequest.getString(c, getAPi("?ct=coupon&ac=add_coupon"),
                new NameValueP[]{new NameValueP("coupon_name", Name),
                        new NameValueP("coupon_value", Price),
                        new NameValueP("coupon_num_limit", NumUse),
                        new NameValueP("coupon_num", NumAll),
                        new NameValueP("start_time", StartTime),
                        new NameValueP("end_time", EndTime),
                        new NameValueP("min_amount", PriceBase),
                        new NameValueP("coupon_remark", Remark) }, key);
    }


    /**
     * @param EndTime 结束时间
     */
    public static Result edit_coupon(Context c,String couponId,boolean isTypePrice,
                                    String EndTime,String Remark, StopAble key){
        // The boolean becomes coupon_type: true sends "1" and false sends "2".
        return HttpRequest.getString(c, getAPi("?ct=coupon&ac=edit_coupon"),
                new NameValueP[]{new NameValueP("coupon_id", couponId),
                        new NameValueP("coupon_type",isTypePrice?"1":"2"),
                        new NameValueP("end_time", EndTime),
                        new NameValueP("coupon_remark", Remark) }, key);
    }

    public static Result add_actity(Context c,
                                    String title,String content,
                                    String[] images,
                                    String start_time,String end_time,
                                    final StopAble d,
                                    ProgressUpAble<ProgressData<String>> pub){
        // When images is null, uploadFiles_ stays null and the upload goes out with no files.
        NameValueP[] uploadFiles_=null;
        if(images!=null){
            // Each file gets an indexed field name, so two paths are sent as images[0] and
            // images[1].
            uploadFiles_=new NameValueP[CollectionHelp.getSize(images)];
            for(int j=0;j<images.length;j++){
                uploadFiles_[j]=new NameValueP("images["+j+"]",images[j]);
            }
        }

        String url=getAPi("?ct=actity&ac=add_actity");
        NameValueP[] params=new NameValueP[]{new NameValueP("title",title),
                new NameValueP("content",content),
                new NameValueP("start_time",start_time),
                new NameValueP("end_time",end_time)
        };
        // uploadImage returns the response body as a string, or null, which is handled on the next
        // line.
        String re=HttpRequest.uploadImage(c,
                url,
                params,
                uploadFiles_,null,null
                ,d,pub);
        // A null body becomes status 500 and anything else becomes 200; the third argument is
        // HttpRequest.getApiInfo built from the same url and params, describing the call.
        return new Result(re==null?500:200,re, HttpRequest.getApiInfo(url,params));
    }


    public static Result get_my_coupons(Context c, String page_no, String status, StopAble key){
        // Lists the merchant's coupons for one page, filtered by the status string passed in.
        return HttpRequest.getString(c, getAPi("?ct=coupon&ac=get_coupon_list"),
                new NameValueP[]{new NameValueP("page_no",page_no),new NameValueP("status",status) },key);
    }


    public static Result upError(Context c,String app_name,String app_version,String error) {
        // The log value joins version and error with "=="; for example, version "1.2" and error
        // "NPE" give "1.2==NPE". The map is then sent as JSON under content, with type "0" and a
        // null stop handle, so the caller cannot cancel this request.
        HashMap<String ,String> map=new HashMap<>();
        map.put("log",app_version+"=="+error);
        map.put("time",System.currentTimeMillis()+"");
        return HttpRequest.getString(c, getAPi("?ct=log&ac=send"),
                new NameValueP[]{new NameValueP("content",new Gson().toJson(map)),
                        new NameValueP("type","0")},null);
    }


    /**
     * Builds nested JSON: the inner map (app version, apiInfo and error) is serialized into the
     * log string, and then the outer map with log and time is serialized again for content.
     */
    public static Result upDataResolveFail(Context c, String apiInfo, String error) {
        HashMap<String ,String> err=new HashMap<>();
        err.put("v",HttpRequest.getAppVersion(c));
        err.put("apiInfo",apiInfo);
        err.put("c",error);

        HashMap<String ,String> map=new HashMap<>();
        map.put("log",new Gson().toJson(err));
        map.put("time",System.currentTimeMillis()+"");

        // Sends to the same log endpoint as upError, with type "1" instead of "0" and no stop
        // handle.
        return HttpRequest.getString(c, getAPi("?ct=log&ac=send"),
                new NameValueP[]{new NameValueP("content",new Gson().toJson(map)),
                        new NameValueP("type","1")},null);
    }

    public static Result FeedBack(Context c,String phone, String content,StopAble key) {
        FXBM.D();
        // Sends the phone as mobile and the message as content, with type fixed at "1".
        return HttpRequest.getString(c, getAPi("?ct=member&ac=comment"),
                new NameValueP[]{new NameValueP("mobile", phone),
                        new NameValueP("type","1"),
                        new NameValueP("content", content)},key);
    }

    public static Result update(Context c,StopAble key){
        // Uses a GET request through getStringGet, sending channelid fixed at "2" and the
        // installed app version read from HttpRequest.getAppVersion.
        return HttpRequest.getStringGet(c, getAPi("?ct=check&ac=update"),
                new NameValueP[]{new NameValueP("channelid","2"),
                new NameValueP("version",HttpRequest.getAppVersion(c))},key);
    }
    public static Result helpindex(Context c,StopAble key){
        // Sends an empty params array rather than null.
        return HttpRequest.getString(c, getAPi("?ct=help&ac=index"),
                new NameValueP[]{},key);
    }

    public static Result get_all_income(Context c,String year,String month,StopAble key){
        return HttpRequest.getString(c, getAPi("?ct=income&ac=get_income"),
                new NameValueP[]{new NameValueP("year", year),new NameValueP("month",month)},key);
    }



    /**
     * 商家获得优惠与满减状态
     */
    public static Result get_active_discount(Context c, StopAble key) {
        return HttpRequest.getString(c,
                getAPi("?ct=store&ac=get_active_discount"),
                new NameValueP[]{},
                key);
    }

    /**
     * 设置活动优惠开关
     * @param is 是否开启
     */
    public static Result setActionDiscountState(Context c,boolean is, StopAble key){
        // setActionDiscountState, setStoreState, SetPricePost and get_mystore_open_status_task all
        // hit the same store setting endpoint and each send only their one field; here true
        // becomes "1" and false becomes "0".
        return HttpRequest.getString(c, getAPi("?ct=store&ac=setting"),
                new NameValueP[]{new NameValueP("activities_discount",is?"1":"0")},key);
    }


    /**
     * 设置店铺营业状态
     * @param is 是否营业中
     */
    public static Result setStoreState(Context c,boolean is, StopAble key){
        // Uses the same state field as get_mystore_open_status_task, but converts a boolean to "1"
        // or "0" here.
        return HttpRequest.getString(c, getAPi("?ct=store&ac=setting"),
                new NameValueP[]{new NameValueP("state",is?"1":"0")},key);
    }


    /**
     * 打包费设置
     */
    public static Result SetPricePost(Context c,String pricePost, StopAble key){
        // The fee string is sent unchanged as pack_payed.
        return HttpRequest.getString(c, getAPi("?ct=store&ac=setting"),
                new NameValueP[]{new NameValueP("pack_payed",pricePost)},key);
    }



    public static Result get_setting(Context c,StopAble key){
        return HttpRequest.getString(c, getAPi("?ct=store&ac=get_setting"),
                new NameValueP[]{},key);
    }

    /**
     * 设置订单状态
     * @param status 0:商家拒单 3:商家已接单 4:订单送出 5:商家确认用户远程到店取货之后
     */
    private static Result set_status(Context c,String order_no,String status,StopAble stopTask){
        // This is the single path for order status changes: the four public wrappers below supply
        // the codes listed above, and order_no is sent as order_sn.
        return HttpRequest.getString(c, getAPi("?ct=order&ac=set_status"),
                new NameValueP[]{new NameValueP("order_sn",order_no),
                        new NameValueP("status", status)},stopTask);
    }

    //远程到店取货完成
    public static Result orderConfirmUserPickupStoreAfter(Context c,String order_no, StopAble key){
        // Code "5" marks a remote in-store pickup as completed.
        return set_status(c,order_no,"5",key);
    }



    //商家拒单
    public static Result orderCancel(Context c,String order_no, StopAble key){
       // Code "0" rejects the order.
       return set_status(c,order_no,"0",key);
    }

    //商家接单
    public static Result orderAccept(Context c,String order_no, StopAble key){
        // Code "3" accepts the order.
        return set_status(c,order_no,"3",key);
    }



    //订单送出
    public static Result orderPost(Context c,String order_no, StopAble key){
        // Code "4" marks the order as sent out.
        return set_status(c,order_no,"4",key);
    }

    /**
     * 商家获得订单详情
     */
    public static Result get_order(Context c,String order_no, StopAble key){
        // The order number is sent under the field name order_sn, the same key set_status uses.
        return HttpRequest.getString(c, getAPi("?ct=order&ac=get_order"),
                new NameValueP[]{new NameValueP("order_sn",order_no)},key);
    }


    public static Result get_order_list(Context c,String type, String time, String page_no,StopAble key){
        // Sends type, time and page_no as given, without checking them.
        return HttpRequest.getString(c, getAPi("?ct=order&ac=get_order_list"),
                new NameValueP[]{new NameValueP("type",type),
                        new NameValueP("time", time),
                        new NameValueP("page_no",page_no)},key);
    }



    public static Result PassAlter(Context c,String telephone, String password, String valicode,StopAble key){
        // The single password argument fills both password and re_password, so the confirmation
        // always matches; the code is sent as mobile_valicode.
        return getStringPostEncrypt(c, getAPi("?ct=member&ac=resetpwd"),
                new NameValueP[]{new NameValueP("mobile",telephone),
                        new NameValueP("mobile_valicode",valicode),
                        new NameValueP("password",password),
                        new NameValueP("re_password",password)},key);
    }

    @Deprecated
    public static Result Reg(Context c, String telephone, String password, String valicode,StopAble key) {
        // Unlike PassAlter, the code goes out under valicode, and the request uses the same
        // encrypted post helper.
        return getStringPostEncrypt(c, getAPi("?ct=member&ac=reg"),
                new NameValueP[]{new NameValueP("mobile",telephone),
                        new NameValueP("password",password),
                        new NameValueP("valicode",valicode)},key);
    }


    public static Result login(Context c, String telephone, String password,StopAble key){
        // Mobile and password go through the encrypted post helper, not the plain getString.
        return getStringPostEncrypt(c, getAPi("?ct=member&ac=login"),
                new NameValueP[]{new NameValueP("mobile",telephone),
                        new NameValueP("password",password)},key);
    }

    private static Result sendSmsAuth(Context c, String telephone,String type,final StopAble key,
                                      HttpRequest.Method met){
        // Uses the getString overload that takes an explicit method, which callers choose.
        return HttpRequest.getString(c, getAPi("?ct=member&ac=msg"),
                new NameValueP[]{
                        new NameValueP("type",type),
                        new NameValueP("mobile",telephone)},key,met);
    }
    /**
     * Sends SMS type "1" with the post method.
     */
    public static Result sendSmsAuthPut(Context c, String telephone,final StopAble key) {
        FXBM.D();
        return sendSmsAuth(c, telephone,"1",key, HttpRequest.Method.post);
    }

    /**
     * Sends SMS type "0", also with the post method.
     */
    public static Result sendSmsAuthReg(Context c, String telephone,final StopAble key) {
        return sendSmsAuth(c, telephone,"0",key, HttpRequest.Method.post);
    }

    public static Result helpDetai(Context c, String id, StopAble key) {
        // Fetched with GET; the article id is the only parameter.
        return HttpRequest.getStringGet(c, getAPi("?ct=article&ac=get_article"),
                new NameValueP[]{
                        new NameValueP("id",id)},key);
    }

    public static Result Helps(Context c, StopAble key) {
        // Lists articles by GET, with type fixed at "1".
        return HttpRequest.getStringGet(c, getAPi("?ct=article&ac=get_list"),
                new NameValueP[]{
                        new NameValueP("type","1")},key);
    }

    /**
     * 获得订单配送员信息
     * @param order_no 订单编号
     */
    public static Result get_order_track(Context c, String order_no, StopAble key){
        // The order number is sent as order_sn to the delivery-person info endpoint.
        return HttpRequest.getString(c, getAPi("?ct=dada&ac=get_dm_info"),
                new NameValueP[]{
                        new NameValueP("order_sn",order_no)},key);
    }

    /**
     * 加分题：商家端获得问答列表
     * @param page_no  页数
     */
    public static Result get_extra_money(Context c,String page_no, StopAble key){
        return HttpRequest.getString(c, getAPi("?ct=extra&ac=question_list"),
                new NameValueP[]{new NameValueP("page_no", page_no)},key);
    }

    /**
     * 加分题：商家端获得问答题目详情
     */
    public static Result get_topic_detail(Context c,String q_id, StopAble key){
        return HttpRequest.getString(c, getAPi("?ct=extra&ac=get_question_info"),
                new NameValueP[]{new NameValueP("q_id", q_id)},key);
    }

    /**
     * 加分题：商家端获得问答题目（立即答题）
     */
    public static Result get_answer_topic(Context c,String q_id, StopAble key){
        return HttpRequest.getString(c, getAPi("?ct=extra&ac=get_questions"),
                new NameValueP[]{new NameValueP("q_id", q_id)},key);
    }


    /**
     * 加分题：答题提交
     */
    public static Result get_answer_topic_sumbit(Context c,String q_id,
                            List<String> qd_ids, List<Integer> answers, StopAble key){
        // Collects every answer-submission field in one list; null lists simply add nothing.
        List<NameValueP> paramGoodsIdss=new ArrayList<>();
        if(qd_ids!=null){
            // Field names are indexed by position; for example, qd_ids ["7","9"] become
            // qd_ids[0]=7 and qd_ids[1]=9.
            for(int i=0;i<qd_ids.size();i++){
                String s=qd_ids.get(i);
                paramGoodsIdss.add( new NameValueP("qd_ids["+i+"]",s));
            }
        }

        if(answers!=null){
            for(int i=0;i<answers.size();i++){
                // Unboxing to int means a null element in answers throws NullPointerException; for
                // example, answers [2,1] become answers[0]=2 and answers[1]=1.
                int answer=answers.get(i);
                paramGoodsIdss.add( new NameValueP("answers["+i+"]",String.valueOf(answer)));
            }
        }
        // q_id is added after both indexed groups, so it is always the last parameter sent.
        paramGoodsIdss.addAll(Arrays.asList(new NameValueP[]{
                new NameValueP("q_id", q_id),
        }));
        // The list is converted to an array of exactly its size for getString.
        return HttpRequest.getString(c, getAPi("?ct=extra&ac=question_answer"),
                paramGoodsIdss.toArray(new NameValueP[paramGoodsIdss.size()]),key);
    }

    /**
     * 商家获得店铺所在的城市
     */
    public static Result get_city_list(Context c,StopAble key){
        return HttpRequest.getString(c, getAPi("?ct=store&ac=get_city_list"),
                new NameValueP[]{},key);
    }


    /**
     * 商家搜索店铺（商家城市）
     */
    public static Result get_store_location(Context c, String city_id, String search, StopAble key){
        // The city id is sent as region_id and the search text as store_name, on the same endpoint
        // that get_search_store uses.
        return HttpRequest.getString(c, getAPi("?ct=store&ac=search_store"),
                new NameValueP[]{new NameValueP("region_id",city_id),
                        new NameValueP("store_name",search)},key);
    }


    /**
     * 商家获取自己的店铺信息
     */
    public static Result get_mystore(Context c, StopAble key){
        return HttpRequest.getString(c, getAPi("?ct=store&ac=my_store"),
                new NameValueP[]{}, key);
    }


    /**
     * 商家获得店铺设置
     */
    public static Result get_mystore_setting(Context c, StopAble key){
        return HttpRequest.getString(c, getAPi("?ct=store&ac=get_store_setting"),
                new NameValueP[]{},key);
    }


    /**
     * 按地区搜索店铺
     */
    public static Result get_search_store(Context c, String region_id, String name, String page_no, StopAble key) {
        // Same endpoint and fields as get_store_location, plus page_no for paging.
        return HttpRequest.getString(c, getAPi("?ct=store&ac=search_store"),
                new NameValueP[]{
                        new NameValueP("region_id", region_id),
                        new NameValueP("store_name", name),
                        new NameValueP("page_no", page_no)},key);
    }


    /**
     * 商家完善资料
     * @param location_md5  地区md5
     */
    public static Result get_perfect_register(Context c, String name,
                                              String gender,String location_md5,
                                              String job,
                                              StopAble key) {
        // location_md5 is passed through as given, with no hashing done here.
        return HttpRequest.getString(c, getAPi("?ct=member&ac=set_info"),
                new NameValueP[]{new NameValueP("name", name),
                        new NameValueP("gender", gender),
                        new NameValueP("location_md5", location_md5),
                        new NameValueP("job", job)},key);
    }


    // 申请验证店铺
    public static Result apply_verify_register_upload(Context c, String[] images,
                                                      final StopAble d,
                                                      ProgressUpAble<ProgressData<String>> pua) {
        // ps is never filled, so the upload carries only the image files and an empty params
        // array.
        List<NameValueP> ps=new ArrayList<>();
        NameValueP[] uploadFiles_=null;
        if(images!=null){
            uploadFiles_=new NameValueP[CollectionHelp.getSize(images)];
            for(int j=0;j<images.length;j++){
                uploadFiles_[j]=new NameValueP("images["+j+"]",images[j]);
            }
        }


        String url=getAPi("?ct=member&ac=upload_info");
        // The empty params array is still passed to getApiInfo below, so the result info names
        // only the url.
        NameValueP[] params=ps.toArray(new NameValueP[ps.size()]);
        String re=HttpRequest.uploadImage(c,
                url,
                params,
                uploadFiles_,null,null
                ,d,pua);
        // A null body maps to 500 and any body maps to 200, as in add_actity.
        return new Result(re==null?500:200,re, HttpRequest.getApiInfo(url,params));
    }


    /**
     * 商家获得店员列表数据
     */
    public static Result get_store_member(Context c, StopAble key){
        return HttpRequest.getString(c, getAPi("?ct=store_member&ac=index"),
                new NameValueP[]{},key);
    }


    /**
     * 商家获得已添加上架列表的商品分类列表
     */
    public static Result get_mystore_goods_category(Context c, StopAble key) {
        return HttpRequest.getString(c, getAPi("?ct=goods&ac=index"),
                new NameValueP[]{},key);
    }

    /**
     * 商家搜索商品
     */
    public static Result get_search_goods(Context c, String name,
                                          String category_id, String page, StopAble key){
        // The category id is sent under the field name code, not category_id.
        return HttpRequest.getString(c, getAPi("?ct=goods&ac=search_goods"),
                new NameValueP[]{new NameValueP("goods_name", name),
                        new NameValueP("code", category_id),
                        new NameValueP("page_no", page)},key);
    }


    /**
     * 添加商品
     */
    public static Result get_add_goods(Context c, String goods_id, String price, StopAble key) {
        // goods_id is sent as goods_lib_id, the library goods id, while edit_price and
        // closed_goods use goods_id.
        return HttpRequest.getString(c, getAPi("?ct=goods&ac=add"),
                new NameValueP[]{new NameValueP("goods_lib_id", goods_id),
                        new NameValueP("price", price)},key);
    }


    /**
     * 商家获得商品显示列表，搜索
     * @param code 分类id
     * @param closed 是否关闭
     * @param page_no 页码
     */
    public static Result get_goods_show_search(Context c,String serach,
                      String code, String closed,String page_no, StopAble key) {
        // The search text goes out as goods_name and code goes out as cate_id.
        return HttpRequest.getString(c, getAPi("?ct=goods&ac=get_goods_list"),
                new NameValueP[]{new NameValueP("goods_name", serach),
                        new NameValueP("cate_id",code),
                        new NameValueP("closed",closed),
                        new NameValueP("page_no", page_no)},key);
    }

    /**
     * 商家的店员列表
     * @param status 账号状态
     */
    public static Result get_mystore_man(Context c,String status, StopAble key) {
        return HttpRequest.getString(c, getAPi("?ct=employee&ac=get_employee_list"),
                new NameValueP[]{new NameValueP("status", status)},key);
    }


    /**
     * @param id 店员id
     */
    public static Result get_change_manager_task(Context c, String id, StopAble key) {
        // The employee id given here is sent to change_manager.
        return HttpRequest.getString(c, getAPi("?ct=employee&ac=change_manager"),
                new NameValueP[]{new NameValueP("employee_id", id)},key);
    }


    /**
     * 商家店员禁用/启用
     * @param is 状态
     */
    public static Result get_stroe_man_status_change_task(Context c,
                                                          String id, String is, StopAble key) {
        // The status string is passed unchanged; no boolean conversion is done here.
        return HttpRequest.getString(c, getAPi("?ct=employee&ac=change_employee_status"),
                new NameValueP[]{new NameValueP("employee_id", id),
                        new NameValueP("status", is)},key);
    }


    public static Result get_my_tasks(Context c, String status, String page_no, StopAble key) {
        return HttpRequest.getString(c, getAPi("?ct=personal&ac=my_mission"),
                new NameValueP[]{new NameValueP("status", status),
                        new NameValueP("page_no", page_no)},key);
    }


    /**
     * 商家获得店员权限
     */
    public static Result get_store_man_rights(Context c, String user_id, StopAble key) {
        return HttpRequest.getString(c, getAPi("?ct=employee&ac=get_authority"),
                new NameValueP[]{new NameValueP("employee_id", user_id)},key);
    }

    // 商家店员权限变更
    public static Result get_stroe_man_change_right_task(Context c, String manid,
                            String one, String is, StopAble key) {
        // Sets one authority, named by one, to the status given in is for a single employee.
        return HttpRequest.getString(c, getAPi("?ct=employee&ac=set_authority"),
                new NameValueP[]{new NameValueP("employee_id", manid),
                        new NameValueP("authority", one),
                        new NameValueP("status", is)},key);
    }

    public static Result get_mystore_ranking(Context c, StopAble key) {
        return HttpRequest.getString(c, getAPi("?ct=rank&ac=info"),
                new NameValueP[]{},key);
    }


    /**
     * 商家修改商品价格
     * @param goods_id 商品店铺id
     * @param price 商品价格
     */
    public static Result get_update_price_task(Context c,
               String goods_id, String price, StopAble key) {
        return HttpRequest.getString(c, getAPi("?ct=goods&ac=edit_price"),
                new NameValueP[]{new NameValueP("goods_id", goods_id),
                        new NameValueP("price",price)},key);
    }



    /**
     * 商品上下架
     */
    public static Result get_update_down_task(Context c, String goods_id, String is, StopAble key) {
        // The closed flag is passed through as a string, with no conversion.
        return HttpRequest.getString(c, getAPi("?ct=goods&ac=closed_goods"),
                new NameValueP[]{new NameValueP("goods_id", goods_id),
                        new NameValueP("closed", is)},key);
    }


    public static Result get_my_income(Context c, StopAble key) {
        return HttpRequest.getString(c, getAPi("?ct=personal&ac=my_income"),
                new NameValueP[]{},key);
    }


    /**
     * 店铺门头上传
     */
    public static Result get_mystore_photo_upload(Context c, String[] paths, final StopAble d, ProgressUpAble<ProgressData<String>> pua) {
        // Unlike add_actity, every file here shares the plain field name image with no index.
        List<NameValueP> ps=new ArrayList<>();
        NameValueP[] uploadFiles_=null;
        if(paths!=null){
            uploadFiles_=new NameValueP[CollectionHelp.getSize(paths)];
            for(int j=0;j<paths.length;j++){
                uploadFiles_[j]=new NameValueP("image", paths[j]);
            }
        }


        // Posts to set_store_logo with no params besides the files.
        String url=getAPi("?ct=store&ac=set_store_logo");
        NameValueP[] params=ps.toArray(new NameValueP[ps.size()]);
        String re=HttpRequest.uploadImage(c,
                url,
                params,
                uploadFiles_,null,null
                ,d,pua);
        // The status is derived from whether the body is null, as in the other upload methods.
        return new Result(re==null?500:200,re, HttpRequest.getApiInfo(url,params));
    }

    /**
     * 设置开业/打烊时间
     */
    public static Result get_mystore_doing_time_task(Context c, String start, String end, StopAble key) {
        // Start and end times are sent as open_time and close_time without any format check.
        return HttpRequest.getString(c, getAPi("?ct=store&ac=set_store_time"),
                new NameValueP[]{new NameValueP("open_time", start),
                        new NameValueP("close_time", end)},key);
    }


    /**
     * 设置店铺营业状态
     */
    public static Result get_mystore_open_status_task(Context c, String is, StopAble key) {
        // Shares the store setting endpoint and state field with setStoreState, but takes the
        // value as a raw string.
        return HttpRequest.getString(c, getAPi("?ct=store&ac=setting"),
                new NameValueP[]{new NameValueP("state",is)},key);
    }


    public static Result get_my_center(Context c, StopAble key) {
        // get_my_center and get_man_info_task both request the same personal get_info endpoint.
        return HttpRequest.getString(c, getAPi("?ct=personal&ac=get_info"),
                new NameValueP[]{},key);
    }


    public static Result get_man_photo_upload_task(Context c, String[] paths, final StopAble d, ProgressUpAble<ProgressData<String>> pua) {
        List<NameValueP> ps=new ArrayList<>();
        NameValueP[] uploadFiles_=null;
        if(paths!=null){
            uploadFiles_=new NameValueP[CollectionHelp.getSize(paths)];
            for(int j=0;j<paths.length;j++){
                // Each file is sent under the single name image to the personal icon endpoint.
                uploadFiles_[j]=new NameValueP("image",paths[j]);
            }
        }


        String url=getAPi("?ct=personal&ac=set_icon");
        NameValueP[] params=ps.toArray(new NameValueP[ps.size()]);
        String re=HttpRequest.uploadImage(c,
                url,
                params,
                uploadFiles_,null,null,d,pua);
        // A null upload body becomes 500 and any body becomes 200.
        return new Result(re==null?500:200,re, HttpRequest.getApiInfo(url,params));
    }

    /**
     * 获得个人信息
     */
    public static Result get_man_info_task(Context c, StopAble key) {
        return HttpRequest.getString(c, getAPi("?ct=personal&ac=get_info"),
                new NameValueP[]{},key);
    }

    public static Result get_mystore_active(Context c, String page_no, String type, StopAble key) {
        // page_no is sent as given, and the type argument is sent under the field name store_id.
        return HttpRequest.getString(c, getAPi("?ct=consult&ac=my_consult"),
                new NameValueP[]{new NameValueP("page_no",page_no),new NameValueP("store_id",type)},key);
    }
}
