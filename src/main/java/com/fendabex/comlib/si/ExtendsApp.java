/*
 * Static launchers that hand common actions to other apps or screens: map search, web search,
 * dialer, SMS composer, wallpaper picker, image viewer, file picker, camera capture, contact
 * insert, and an in-app image selection screen. Each method wraps its start call in a try block
 * and returns true only when nothing was thrown, so a missing handler app or a bad argument gives
 * false instead of a crash. The file picker and camera start for a result, so the outcome returns
 * to the caller's onActivityResult with the given request code.
 */
package com.fendabex.comlib.si;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.image_select.ui.SelectImageActivity;

public  class ExtendsApp{
    public static boolean startMap(Context c,String s){
        boolean z=false;
        try{
            Uri mUri =null;
            // geo:0,0 with a q parameter asks a map app to search for s rather than show fixed
            // coordinates. s is appended as is, without URL encoding.
            mUri = Uri.parse("geo:0,0?q="+s);
            Intent mIntent = new Intent( Intent.ACTION_VIEW, mUri );
            c.startActivity(mIntent);
            z=true;
        }catch(Exception e){}
        return z;
    }
    public static boolean startBaiduSearch(Context c,CharSequence s){
        boolean z=false;
        try{
            // s is appended unencoded as the wd query parameter of the search address.
            Uri uri = Uri.parse("http://www.baidu.com/s?wd="+s);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            c.startActivity(it);
            z=true;
        }catch(Exception e){}
        return z;
    }
    public static boolean startTel(Context c,CharSequence s){
        boolean z=false;
        try{
            // The DIAL action only opens the dialer with the number filled in; it does not place
            // the call.
            c.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + s)));
            z=true;
        }catch(Exception e){}
        return z;
    }
    public static boolean startSendMsg(Context c,CharSequence phone,CharSequence s){
        boolean z=false;
        try{
            Uri uri = Uri.parse("smsto:"+phone);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // A null body is replaced by an empty string, so the extra is always present.
            intent.putExtra("sms_body",s==null?"":s);
            c.startActivity(intent);
            z=true;
        }catch(Exception e){}
        return z;
    }
    public static boolean startWallpaperChanged(Context c){
        boolean z=false;
        try{
            Intent gx = new Intent(Intent.ACTION_SET_WALLPAPER);
            c.startActivity(gx);
            z=true;
        }catch(Exception e){}
        return z;
    }
    public static boolean startImageApp(Context c,Uri mUri){
        boolean z=false;
        try{
            Intent gx = new Intent(Intent.ACTION_VIEW, mUri);
            // setDataAndType replaces the data set by the constructor and adds the image MIME
            // type, so image viewers can match the intent.
            gx.setDataAndType(mUri, "image/*");
            c.startActivity(gx);
            z=true;
        }catch(Exception e){}
        return z;
    }
    public static boolean startFileChooseApp(Activity a, int requestCode){
        boolean z=false;
        try{
            // 选择文件
            Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
            getImage.addCategory(Intent.CATEGORY_OPENABLE);
            getImage.setType("*/*");
            a.startActivityForResult(getImage, requestCode);
            z=true;
        }catch(Exception e){}
        return z;
    }
    /**
     * Max_Choose, isSetLabel and requestCode go to SelectImageActivity unchanged. True means only
     * that the launch threw no exception.
     */
    public static boolean startImageChooseApp(Activity a,boolean isSetLabel, int requestCode,int Max_Choose){
        boolean z=false;
        try{
            // 选择图片
            SelectImageActivity.goSelectImageActivity(a, Max_Choose,isSetLabel, requestCode);
            z=true;
        }catch(Exception e){}
        return z;
    }
    public static boolean startImageChooseApp(Fragment a,boolean isSetLabel, int requestCode,int Max_Choose){
        boolean z=false;
        try{
            // 选择图片
            SelectImageActivity.goSelectImageActivity(a, Max_Choose,isSetLabel, requestCode);
            z=true;
        }catch(Exception e){}
        return z;
    }
    public static boolean startAmeraApp(Activity a,Uri storeUri, int requestCode){
        boolean z=false;
        try{
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT asks the camera app to write the full-size photo to storeUri, where the
            // caller reads it after the result arrives.
            i.putExtra(MediaStore.EXTRA_OUTPUT, storeUri);
            a.startActivityForResult(i, requestCode);
            z=true;
        }catch(Exception e){}
        return z;
    }
    /**
     * The Fragment overload starts from the fragment, so the result comes back to the fragment's
     * onActivityResult.
     */
    public static boolean startAmeraApp(Fragment a, Uri storeUri, int requestCode){
        boolean z=false;
        try{
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, storeUri);
            a.startActivityForResult(i, requestCode);
            z=true;
        }catch(Exception e){}
        return z;
    }
    public static boolean insertPhone(Activity c,String name,String phone){
        boolean z=false;
        try{
            Uri  insertUri =  ContactsContract.Contacts.CONTENT_URI;
            Intent intent=new Intent(Intent.ACTION_INSERT, insertUri);
            // "name" and "phone" are the key strings ContactsContract.Intents.Insert uses for name
            // and phone, so they prefill the new contact form.
            intent.putExtra("name", name );
            intent.putExtra("phone", phone);
            c.startActivity(intent);
            z=true;
        }catch(Exception e){}
        return z;
    }
}
