/*
 * Registers JavaScript bridge handlers on a BaseWebView. They let the page read the last known
 * location and a fixed version string, close the hosting Activity, start Alipay or WeChat payment,
 * open Amap navigation, and launch WeChat mini programs for payment flows. Several handlers keep
 * the page's CallBackFunction in asyncCallback under their own handler name, and the Alipay
 * success callback reads it back from there. Payloads arrive as JSON text, which GsonUtils parses
 * into fastjson JSONObjects before fields are read.
 */
package com.dratavia.ideallife.func

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.ideallife.helper.LocationHelper
import com.dratavia.ideallife.utils.RuxinAppUtils
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.jsbridge.BridgeHandler
import com.dratavia.module_common_business.jsbridge.CallBackFunction
import com.dratavia.module_common_business.pay.IPayView
import com.dratavia.module_common_business.pay.PayImpl
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.net.URLDecoder

/**
 * Turns any value into a quoted JSON string literal through its toString. For example, 123 becomes
 * "123" including the quotes, and a null value becomes "null" in quotes.
 */
private fun jsonText(value: Any?): String = JSON.toJSONString(value.toString())

fun BaseWebView.registerRuxinJsHandler(context: Context){
    // Only the location, version and page-closing handlers are registered under this module; the
    // others use an empty module name.
    val MODULE_HOME = "Home"

    // The cast throws when context is not an Activity, so this function requires an Activity
    // context.
    val payImpl = PayImpl(context as Activity,object : IPayView{
        override fun onPayFail() {
            // 支付宝支付失败
        }
        override fun onPaySuccess() {
            // 支付宝支付成功
            val callBack = asyncCallback["callAliPay"]
            callBack?.onCallBack()
        }

    })

    /**
     * JavaScript 调用获取用户位置
     */
    this.registerHandler(MODULE_HOME,"getAppLocation",object : BridgeHandler{
        override fun handler(data: String, function: CallBackFunction) {
            // The function is stored and read straight back, so the page is answered at once with
            // the last known position. A missing location, or a missing field, yields the text
            // "null" through the string templates.
            asyncCallback["getAppLocation"] = function
            LogUtil.d("EXTENDED", "Handler Location Called")
            val location = LocationHelper.getLastLocationJsonObject()
            val callback = asyncCallback["getAppLocation"]
            // The first argument is the longitude and the second is the latitude.
            callback?.onCallBack("${location?.get("longitude")}", "${location?.get("latitude")}")
        }
    })
    /**
     * JavaScript 调用获取当前版本
     */
    this.registerHandler(MODULE_HOME,"getAppVersions",object : BridgeHandler{
        override fun handler(data: String, function: CallBackFunction) {
            // The page always receives this literal version string, whatever data it sends.
            function.onCallBack("1.0.2")
        }
    })
    /*
    * JavaScript
    * h5页面返回按钮
    * */
    this.registerHandler(MODULE_HOME,"popAppWebPage",object : BridgeHandler{
        override fun handler(data: String, function: CallBackFunction) {
            // Finishing the Activity is the only effect, and the page receives no answer.
            if (context is Activity) {
                context.finish()
            }
        }
    })
    /**
     * JavaScript 调用发起阿里支付
     */
    this.registerHandler("","callAliPay",object : BridgeHandler{
        override fun handler(data: String, function: CallBackFunction) {

            val jsonObject = GsonUtils.fromJson2(data, JSONObject::class.java)
            // Stored so that onPaySuccess can answer this page once PayImpl reports success.
            asyncCallback["callAliPay"] = function
            // URL-decodes the order before passing it on. For example, "a%3D1+b" becomes "a=1 b",
            // because URLDecoder also turns '+' into a space. A malformed escape throws
            // IllegalArgumentException.
            val order = URLDecoder.decode(jsonObject.getString("order"), "Utf-8")
            payImpl.goToAliPay(order)

        }
    })
    /**
     * JavaScript 调用高德导航
     */
    this.registerHandler("","callGaoDeMap",object : BridgeHandler{
        override fun handler(data: String, function: CallBackFunction) {
            // Uses the installed app's amapuri route scheme when RuxinAppUtils reports the package
            // com.autonavi.minimap, and otherwise opens the web navigation page.
            if (RuxinAppUtils.isApplicationAvailable(context,"com.autonavi.minimap")){
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW

                val jsonObject = GsonUtils.fromJson2(data, JSONObject::class.java)
                val dlat  = jsonObject.get("dlat")
                val dlon  = jsonObject.get("dlon")
                val dname  = jsonObject.get("dname")
                // Each value is encoded separately; a missing field becomes the text "null"
                // through the string templates.
                val uri = Uri.parse("amapuri://route/plan/?dlat="+Uri.encode("$dlat")+"&dlon="+Uri.encode("$dlon")+"&dname="+Uri.encode("$dname"))
                intent.data = uri
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                context.startActivity(intent)
            }else{
                LogUtil.e("Ruxin","未能调起高德地图")
                val jsonObject = GsonUtils.fromJson2(data, JSONObject::class.java)
                val dlat  = jsonObject.get("dlat")
                val dlon  = jsonObject.get("dlon")
                val dname  = jsonObject.get("dname")
                // The web form puts longitude before latitude. For example, dlat 39.9, dlon 116.4
                // and dname "A B" give to=116.4,39.9,A%20B.
                val uri = Uri.parse("https://uri.amap.com/navigation?to="+Uri.encode("$dlon")+","+Uri.encode("$dlat")+","+Uri.encode("$dname")+"&callnative=1")
                val intent = Intent(Intent.ACTION_VIEW,uri);
                context.startActivity(intent);
                // Only this fallback answers the page, and it does so with an empty string.
                function.onCallBack("")
            }
        }
    })
    this.registerHandler("","callWeiXinPay", object : BridgeHandler{
        override fun handler(data: String, function: CallBackFunction) {
            val jsonObject = GsonUtils.fromJson2(data, JSONObject::class.java)
            // Stored in asyncCallback under this handler's name; this handler itself sends no
            // answer to the page.
            asyncCallback["callWeiXinPay"] = function

            val WX_APPID = "YOUR_WX_PAY_APP_ID"
            val mWxApi = WXAPIFactory.createWXAPI(context, WX_APPID, true)
            // The app id is registered with WeChat before the payment request is sent.
            mWxApi.registerApp(WX_APPID)


            if (mWxApi != null) {
                val req = PayReq()
                req.appId = WX_APPID
                // If reading a field throws, the stack trace is printed and the request is still
                // sent with the fields set up to that point.
                try {
                    //微信支付之签名
                    req.partnerId = jsonObject.getString("partnerid")
                    req.prepayId = jsonObject.getString("prepayid")
                    req.nonceStr = jsonObject.getString("noncestr")
                    req.timeStamp = jsonObject.getString("timestamp")
                    req.packageValue = jsonObject.getString("package")
                    req.sign = jsonObject.getString("sign")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mWxApi.sendReq(req)
            }
        }
    })

    //无感支付
    this.registerHandler("","updataNosencePay",object :BridgeHandler{
        override fun handler(data: String, function: CallBackFunction) {
            val jsonObject = GsonUtils.fromJson2(data, JSONObject::class.java)
            val appId = "YOUR_WX_APP_ID" // 填应用AppId
            val api = WXAPIFactory.createWXAPI(context, appId)
            val req = WXLaunchMiniProgram.Req()
            req.userName = "YOUR_MINI_PROGRAM_ID" // 填小程序原始id
            // Builds extraData as JSON by hand. The app id is written literally, and every other
            // value goes through jsonText, so an mch_id of 123 appears as "mch_id":"123". The page
            // receives no answer from this handler.
            req.path="/pages/no-sense-payment/index?extraData={\"appid\":\"YOUR_WX_APP_ID\",\"mch_id\":"+jsonText(jsonObject.get("mch_id"))+",\"nonce_str\":"+jsonText(jsonObject.get("nonce_str"))+",\"sign_type\":"+jsonText(jsonObject.get("sign_type"))+",\"openid\":"+jsonText(jsonObject.get("openid"))+",\"plate_number\":"+jsonText(jsonObject.get("plate_number"))+",\"sign\":"+jsonText(jsonObject.get("sign"))+"}"//拉起的小程序的path
            req.miniprogramType = 0// 可选打开 开发版，体验版和正式版
            api.sendReq(req)
        }

    })

    //免密支付
    this.registerHandler("","openwxNopassPay",object  :BridgeHandler{
        override fun handler(data: String, function: CallBackFunction) {
            val jsonObject = GsonUtils.fromJson2(data, JSONObject::class.java)
            val appId = "YOUR_WX_APP_ID" // 填应用AppId
            val api = WXAPIFactory.createWXAPI(mContext, appId)
            val req = WXLaunchMiniProgram.Req()
            req.userName = "YOUR_MINI_PROGRAM_ID" // 填小程序原始id
            // Uses the same construction as the no-sense payment path, with trade_scene added
            // first and a different mini program page.
            req.path="/pages/route/index?extraData={\"appid\":\"YOUR_WX_APP_ID\",\"trade_scene\":"+jsonText(jsonObject.get("trade_scene"))+",\"mch_id\":"+jsonText(jsonObject.get("mch_id"))+",\"nonce_str\":"+jsonText(jsonObject.get("nonce_str"))+",\"sign_type\":"+jsonText(jsonObject.get("sign_type"))+",\"openid\":"+jsonText(jsonObject.get("openid"))+",\"plate_number\":"+jsonText(jsonObject.get("plate_number"))+",\"sign\":"+jsonText(jsonObject.get("sign"))+"}"//拉起的小程序的path
            req.miniprogramType = 0// 可选打开 开发版，体验版和正式版
            api.sendReq(req)
        }

    })





    val orderHandler:(JSONObject) -> Unit  = {
        val order = URLDecoder.decode(it.getString("order"), "Utf-8")
        payImpl.goToAliPay(order)
    }

}
