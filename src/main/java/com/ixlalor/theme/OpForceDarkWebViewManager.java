/*
 * Applies or removes a night-mode stylesheet inside the page shown by a WebView by injecting a
 * JavaScript program through the view's provider. The choice between the two depends on the night
 * bits of the view's resource configuration. A lazily created singleton is reached through
 * getInstance. injectJS checks the view, its context and its provider, makes sure a WebViewClient
 * is set, then loads the script followed by a call to one of the two functions the script
 * publishes on window. createWebViewClientWrapper wraps a given client in
 * OpForceDarkWebViewClientWrapper.
 */
package com.ixlalor.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;

/**
 * Singleton that holds no state of its own: every call to injectJS works only from the WebView it
 * is given, so one instance can serve any number of views. Callers decide when to invoke it,
 * typically once a page is loaded enough for script to run; this class does not track which views
 * were already styled.
 */
public class OpForceDarkWebViewManager {
    /**
     * Log tag passed with every gbtLog call here, at level OpForceDarkUtils.LVL.dev_d, so all
     * messages from this manager can be filtered together.
     */
    private static final String TAG = "OPFD_WV";

    /**
     * Lazy-holder idiom: the JVM initialises Holder only when INSTANCE is first read, which
     * happens in getInstance, and class initialisation runs once under the JVM's own locking, so
     * the instance is built once without explicit synchronisation.
     */
    private static class Holder {
        /**
         * Created during Holder's class initialisation; the private constructor below keeps this
         * the only instance made through normal code paths.
         */
        private static final OpForceDarkWebViewManager INSTANCE = new OpForceDarkWebViewManager();
    }

    /**
     * Entry point for all callers; the first call triggers Holder's initialisation and thus the
     * constructor's log line, and later calls return the same object.
     */
    public static OpForceDarkWebViewManager getInstance() {
        // Reading the field is what forces Holder to load, so no work happens before someone asks
        // for the manager.
        return Holder.INSTANCE;
    }

    /**
     * Private so that only Holder can create the instance.
     */
    private OpForceDarkWebViewManager() {
        // Emitted once per process, marking the moment the manager was first requested.
        OpForceDarkUtils.getInstance().gbtLog(OpForceDarkUtils.LVL.dev_d,TAG,"GBT_WV_Manager Construct");
    }

    /**
     * Styles or unstyles the page currently in webView. It returns early, doing nothing, if the
     * view, its context or its provider is missing. Otherwise it may install a default
     * WebViewClient, decides dark or light from the view's configuration, and issues two
     * javascript: loads through the provider. The first defines the night-mode functions and the
     * second calls one of them. Each call injects the whole script again, so calling this
     * repeatedly for the same page re-runs the script's setup each time.
     */
    public void injectJS(WebView webView) {
        // Logged before any check, so the log records attempts even when one of the early returns
        // below ends the call.
        OpForceDarkUtils.getInstance().gbtLog(OpForceDarkUtils.LVL.dev_d,TAG,"Exec injectJS >>>");
        // Null view: nothing to style, and the next line would fail without this check.
        if (webView == null)
            return;
        // The context is read here only to be checked; the dark decision further down reads it
        // again through webView.getContext().
        Context context = webView.getContext();
        // Without a context there are no resources to read the night bits from, so the method
        // stops.
        if (context == null)
            return;
        // The provider is the backend the WebView delegates to. Both javascript: loads below go
        // straight to it rather than through WebView.loadUrl, so a missing provider ends the call
        // here.
        WebViewProvider webViewProvider = webView.getWebViewProvider();
        // Returning here leaves the page and the client untouched.
        if (webViewProvider == null)
            return;

        // A WebView with no client hands navigations to the system instead of loading them itself.
        // The base WebViewClient keeps them in the view. A client that is already present is left
        // as it is, so this only matters for views that never had one.
        if (webView.getWebViewClient() == null)
            webView.setWebViewClient(new WebViewClient());

        // Builds the script source as one string. Run as a self-invoking function, it derives the
        // two style class names from brandName, records location.hostname, snapshots the iframes
        // present at that moment and clears the global run flag. buildNightStyle turns an optional
        // config into CSS. Falsy config fields fall back to black backgrounds, white text and grey
        // borders, and generic element, border and link rules are added. Site rules follow for the
        // first hostname substring that matches in its if/else chain. Nearly every declaration
        // ends in !important, so it overrides normal page rules.
        String js = "(function() {\n" +
                "    'heytapsign';\n" +
                "\tvar brandName = window.atob('b3Bwbw==');\n" +
                "    var NIGHT_ID = brandName+'_night_mode', NIGHT_COMM_ID = brandName+'_night_mode_common', HOSTNAME = location.hostname, slice = [].slice,\n" +
                "        heytap_ifr = slice.call(document.querySelectorAll('iframe')), excludeClass = 'OEx';\n" +
                "    var bgColor, navColor;\n" +
                "    window.__run_heytap_night = false;\n" +
                "    function buildNightStyle(config) {\n" +
                "        bgColor = config&&config.crbkgrd ? config.crbkgrd : 'rgba(0,0,0,1)';\n" +
                "        navColor = config&&config.navColor ? config.navColor : 'rgba(0,0,0,1)';\n" +
                "        var textColor = config&&config.crtext ? config.crtext : 'rgba(255,255,255,1)';\n" +
                "        var linkColor = config&&config.crlinktxt ? config.crlinktxt : 'hsl(203,23%,70%)';\n" +
                "        var linkVisitedColor = config&&config.crvisitedlnk ? config.crvisitedlnk : 'hsl(203,23%,70%)';\n" +
                "        var borderColor = config&&config.borderColor ? config.borderColor : 'rgba(128,128,128,1)';\n" +
                "        var brightness = config&&config.brightness ? config.brightness : '0.65';\n" +
                "        var inputColor = config&&config.inputColor ? config.inputColor : 'rgba(255,255,255,1)';\n" +
                "\tvar brightColor = config && config.brightColor ? config.brightColor : 'rgba(255,255,255,1)';\n" +
                "\n" +
                "\n" +
                "        var elementStyle = '', fontStyle = '', linkStyle = '', linkHoverStyle = '', linkVisitedStyle = '';\n" +
                "\n" +
                "        if (needBodyImage()) {\n" +
                "elementStyle = 'html,html body{'+backgroundColor(bgColor)+'}';\n" +
                "        } else {\n" +
                "elementStyle = 'html,html body{'+backgroundColor(bgColor)+noBgImage()+'}';\n" +
                "        }\n" +
                "        elementStyle += '.'+brandName+'-refresh{-webkit-transform:translateZ(0)}';\n" +
                "        var transparentEl = ['div', 'a', 'em', 'span', 'ul', 'li', 'h1', 'h2', 'h3', 'h4', 'dl', 'dt', 'dd', 'tr', 'th', 'td', 'p', 'section', 'article', 'tbody', 'table', 'aside', 'hr', 'form', 'input', 'textarea', 'a[class*=\"btn\"]', 'span[class*=\"btn\"]', 'i'];\n" +
                "        if (excludeWidget()) {\n" +
                "elementStyle += transparentEl.join(':not(.'+excludeClass+'),')+':not(.'+excludeClass+'){'+backgroundColor('rgba(0,0,1,.1)')+'}';\n" +
                "        } else {\n" +
                "elementStyle += transparentEl.join(',')+'{'+backgroundColor()+'}';\n" +
                "        }\n" +
                "        elementStyle += '*::before, *::after{'+backgroundColor('rgba(0,0,1,.1)')+'}';\n" +
                "\n" +
                "        elementStyle += 'header,nav,footer,ul,aside,section,*[class^=\"foot\"],*[id^=\"foot\"]{'+noBgImage()+'}';\n" +
                "\n" +
                "        var isIframe = config ? config.isIframe: false;\n" +
                "        if (String(brightness) !== '0' && !isIframe) {\n" +
                "        }\n" +
                "\n" +
                "        fontStyle = '*,*::before,*::after{' + fontColor(textColor) + borderElColor(borderColor) + '-webkit-box-shadow:none!important;box-shadow:none!important;text-shadow:none!important;outline:none!important}';\n" +
                "        fontStyle += '@media only screen and (-webkit-max-device-pixel-ratio:1){.img-bor,.img-bors>*{'+borderElColor(borderColor)+'}}';\n" +
                "        fontStyle += '@media only screen and (-webkit-min-device-pixel-ratio:1.5){.img-bor,.img-bors>*{'+imgLine(borderColor,1.5)+'}}';\n" +
                "        fontStyle += '@media only screen and (-webkit-min-device-pixel-ratio:2){.img-bor,.img-bors>*{'+imgLine(borderColor)+'}}';\n" +
                "        fontStyle += '@media only screen and (-webkit-min-device-pixel-ratio:3){.img-bor,.img-bors>*{'+imgLine(borderColor,3)+'}}';\n" +
                "        fontStyle += 'input[type=text],input[type=password],input[type=search],input[type=number],input[type=tel],input[class*=\"search\"],input[class*=\"input\"],textarea,select,input[type=email]{'+backgroundColor(inputColor)+'}';\n" +
                "        fontStyle += 'input[type=button],input[type=submit],button{'+backgroundColor(navColor)+fontColor(textColor)+'}';\n" +
                "\tfontStyle += 'html:root:root .night-bright {' + fontColor(brightColor) + '}';\n" +
                "\n" +
                "        linkStyle = 'a:link,a:link *,a:link:hover,a:link:hover *,a[onclick*=\"http://\"]{'+ backgroundColor() + fontColor(linkColor) + '}';\n" +
                "\n" +
                "        linkHoverStyle = 'a:link:active,a:link:active *{' + fontColor(linkVisitedColor)+ '}';\n" +
                "\n" +
                "        linkVisitedStyle = 'a:visited,a:visited *,a:visited:hover,a:visited:hover *,a:visited:active,a:visited:active *{' + fontColor(linkVisitedColor) + '}';\n" +
                "\n" +
                "        elementStyle += 'header,div[class*=\"head\"],div[class*=\"Head\"],ul[class*=\"nav\"],div[class*=\"nav\"],nav,div[class*=\"dialog\"],div[id*=\"dialog\"],div[id*=\"nav\"],div[id*=\"head\"],div[class*=\"suggest\"],div[class*=\"foreground\"],div[class*=\"toolsbar\"],div[class*=\"toolbar\"],div[class*=\"topbar\"],div[class*=\"titlebar\"],footer,div[class*=\"footer\"],div[class*=\"side\"],div[class*=\"panel\"],div[class*=\"pop\"],div[class*=\"layer\"],div[class*=\"catalog\"],div[class*=\"calendar\"],div[class*=\"modal\"],div[class*=\"sug\"],div[class*=\"menu\"],a[class*=\"cur\"],a[class*=\"active\"],li[class*=\"cur\"],li[class*=\"active\"],div[id*=\"Popup\"],ul[class*=\"autocomp\"],.fixed,.float{' + backgroundColor(navColor) + noBgImage() + '}';\n" +
                "\n" +
                "        elementStyle += '.se-inner #index-bn,#se_bn,#se_bn2,BD,.schWrap,SOHU{' + backgroundColor(bgColor) + noBgImage()+ '}';\n" +
                "\n" +
                "        if (HOSTNAME.indexOf('qq.com') != -1) {\n" +
                "elementStyle += 'body,.wb-mod:after,.book-mod:after,.topic-item,.mod_box .mod_hd,body>.page{'+noBgImage()+'}';\n" +
                "elementStyle += '.search-form:before,.cmt-num:after,#nav-pop{'+backgroundColor()+'}';\n" +
                "elementStyle += '.time-nav-mod{' + noBgImage() + backgroundColor(bgColor) + '}';\n" +
                "elementStyle += '.lvAdBar{' + noBgImage() + backgroundColor('rgba(96,115,154,0.9)')+'}';\n" +
                "elementStyle += '.lvAdBar a:link{' + fontColor('#fff') + '}';\n" +
                "elementStyle += '#fixed-title,footer,.module-t{' + backgroundColor(navColor) + noBgImage()+'}';\n" +
                "elementStyle += '.logowrapper{' + backgroundColor(navColor) + 'border-bottom:none!important}';\n" +
                "elementStyle += '.tvp_limit_tips{' + backgroundColor(navColor) + '}';\n" +
                "elementStyle += 'a:after{width:0 !important;border:0 none !important}';\n" +
                "elementStyle += '.soso-text-search{height:25px!important;line-height:25px!important}';\n" +
                "elementStyle += '#header-adtip{display:none}';\n" +
                "elementStyle += '#nav-pop-mask{'+opacity(0.4)+'}';\n" +
                "elementStyle += '.mask-layer::after{'+opacity(brightness)+'}';\n" +
                "\n" +
                "        } else if (HOSTNAME.indexOf('qzone.com') != -1) {\n" +
                "elementStyle += '.dl-guide .action,.dl-guide{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.dl-guide .action .item:last-of-type{'+fontColor('#999')+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('baidu.com') != -1){\n" +
                "elementStyle += '#se_box{' + backgroundColor(bgColor) + '}';\n" +
                "elementStyle += '#index-box,#suggest-div,#top_kit,#mode_setup,.forum_spinner,.rs,#moreBox,#moreBox dl li,#guide-tip,#config-box,.set-tips .txt,.ui-slider-item p,#catalog,.pg-info,#clusterOoutput,#product_view_list,.sug_forumtile,.baiduappcall-wrap,.baiduappcall-wrap:after,.baiduappcall-wrap:before{' + backgroundColor(navColor) + '}';\n" +
                "elementStyle += '.se-input{'+backgroundColor(inputColor)+'}';\n" +
                "elementStyle += '#nav1,#nav2,#dl,.ui-refresh-down,#plus_card .plus,#nav_list,.wa_weather_head{'+noBgImage()+backgroundColor()+'}';\n" +
                "elementStyle += '#wa_weather_w{'+noBgImage()+'}';\n" +
                "elementStyle += '.-bg-light{'+backgroundColor()+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('i.ifeng.com') != -1){\n" +
                "elementStyle += '.logo_nav,.main_nav,.text_set,.wszh,.wszh span,.text_table span,.top_newsbg,.tb_ li,.ipt_text_submit2,.at-btn{'+noBgImage()+'}';\n" +
                "elementStyle += '.bg{'+noBgImage()+backgroundColor(bgColor)+'}';\n" +
                "elementStyle += '.text_table table{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.content_news,#navtop,.content_box header{'+backgroundColor()+'}';\n" +
                "elementStyle += '.pic_slider div img{'+opacity(0)+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('sina.cn') != -1){\n" +
                "elementStyle += '.bst_wrap,.articleHead .mainNav,.p_tabnav h3,.p_tabnav{'+noBgImage()+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.swipe_top,.swipe_cont .shadow,.navitems,.headBox,.p_dialoghead,.swipe_pic,.p_piclistbox li,.my_icon{'+noBgImage()+'}';\n" +
                "elementStyle += '.foot_comment,.p_search_seclet ul{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.cross b::before,.cross b::after{'+backgroundColor(textColor)+'}';\n" +
                "elementStyle += '.foot_cmt_input{'+backgroundColor(inputColor)+'}';\n" +
                "elementStyle += 'div.card_box,.p_dialog,.p_dialog>*{'+backgroundColor()+'}';\n" +
                "elementStyle += '.navitems_f,.footer{'+noBgImage()+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('163.com') != -1){\n" +
                "elementStyle += '#loginform input{border:none!important}';\n" +
                "elementStyle += '.ctrls li:not(.current){'+backgroundColor(textColor)+'}';\n" +
                "elementStyle += '.articleList .head,.m-footer{'+backgroundColor()+'}';\n" +
                "elementStyle += '.headArea,p.h2,.page,.mod-login .iptBox,.frame-toolbar .toolbar,.newsPage .newsHead,.newsPage li{'+noBgImage()+'}';\n" +
                "elementStyle += '.mod-login .loginBtn{-webkit-border-image:none!important}';\n" +
                "elementStyle += '.msgbox{'+backgroundColor(navColor)+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('m.taobao.com') != -1){\n" +
                "elementStyle += '#tbh5v0 .c-tcate{' + backgroundColor('#333') + '}';\n" +
                "elementStyle += '#J_searchtext,.cc-search-tab,.cc-search-hide,.c-footer,.c-footer .c-footer-t,.dtct-ul,.dtcm-hd{'+noBgImage()+'}';\n" +
                "elementStyle += '#J_Jubaopen,.item-action,.action-sheet,.search-wrapper{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '#bar,#J_dropdown,.c-form-search{'+backgroundColor()+'}';\n" +
                "elementStyle += '.cc-back{background-position-x:-3px !important;}';\n" +
                "elementStyle += '.tank .search-form .search-input{width:85% !important;}';\n" +
                "elementStyle += '.c-form-search .bton-search{background:url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACoAAAArCAMAAAA5QerMAAAAQlBMVEUAAACZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZmZkzCTtbAAAAFXRSTlMATW72GHpCDjkvAyTpl16Kqci93djgHUnlAAABPElEQVQ4y5VUWWKFIAwMyCYKqE/vf9WytI1sypsvI0MyGSCQYyHUOUcFg2fMZr3+cPIHttqvHNvSJkpz1eC6VTuVnoydmWTKbol7yLp40kc0VqFx84eVOSOT6lySi1yZ/wwJ1roJEjVkCbbAxEqFLlpurnLiEsP49KGFNoKF5j8SPtqhAzmltKhUQQ/8plYHR6ALFmtilxz6OPz6r7fUf4oHKkd9Bnd1/bLY1eMlxr6OF+qCvYxlHdeKDqgxB8SIr3haZ58p8bT6dwD10bvuY+xmwcdHpEN1eF9HXsEy/LZ4Lqj9YkVg7roxByyUcyBCtKbLfvurqS+F3HpmrY4sUsvZ4rCruXJrTcI5pVZlE635itxCsUkLSUp0pOaiZsudcZywwp1rhgGor7kTG+dyGIFAd9+5Ex77G7QG+AES+yQeb3nmlAAAAABJRU5ErkJggg==) no-repeat center !important;background-size:20px !important;}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('tmall.com') != -1){ \n" +
                "elementStyle += '.fakeInput button{'+backgroundColor()+'}';\n" +
                "elementStyle += '#J_SubmitBtn,#J_ResetBtn{'+fontColor()+'}';\n" +
                "elementStyle += '.tm-mobile-loading{'+noBgImage()+'}';\n" +
                "elementStyle += 'div.search-mask{'+backgroundColor(bgColor)+'}';\n" +
                "elementStyle += '.tm-mobile-header{'+borderElColor(navColor)+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('3g.cn') != -1){\n" +
                "elementStyle += '#headlines,#headlines_slider,#headlines_slider_cont,.module_headlines,.article-hd,div.module_headlines{'+backgroundColor()+'}';\n" +
                "elementStyle += '.article-hd a:link,.mper{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.mbar{'+backgroundColor(textColor)+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('youku.com') != -1){\n" +
                "elementStyle += '#yk-winlogin{' + backgroundColor(navColor) + '}';\n" +
                "elementStyle += '.tab-box .tab-skin{' + backgroundColor(bgColor) + '}';\n" +
                "elementStyle += '.p .p-thumb .p-pic-default::after,.v .v-thumb .v-pic-default::after{' + noBgImage() + '}';\n" +
                "elementStyle += '.p .p-isdrama:before{' + backgroundColor() + '}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('m.58.com') != -1){\n" +
                "elementStyle += '.search_container,.con_filter,#contactbar,#contactbar a,body div.applayer,#viewBigImagebg,.no_search,.search_ajax,.con_filter .f_box{' + backgroundColor(navColor) + '}';\n" +
                "elementStyle += '.header{' + noBgImage() + '}';\n" +
                "elementStyle += 'div.index_nav_dl{' + backgroundColor() + '}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('ganji.com') != -1){\n" +
                "elementStyle += '.bg-white,.bg-gray,.big-images-slider,#select_category{' + backgroundColor(bgColor) + '}';\n" +
                "elementStyle += '.filtrate-nav li,.gj-logo,.fixed-conn,.im-msg{' + backgroundColor(navColor) + '}';\n" +
                "elementStyle += 'ul.nav-cont,li.pub-item{' + backgroundColor() + '}';\n" +
                "elementStyle += '.feedback-links,.gj-crumbs,.im-msg{' + noBgImage() + '}';\n" +
                "elementStyle += '.popup-mask{opacity:0}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('m.ku6.com') != -1){\n" +
                "elementStyle += '#sllsnr{' + backgroundColor(navColor) + '}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('weibo.cn') != -1){\n" +
                "elementStyle += '.download-wrapper .download-box,.module-topbar,.quicklyRegPopup-content.phone-content{' + backgroundColor(bgColor) + '}';\n" +
                "elementStyle += '.search-wrapper .search-box .clear::after, .search-wrapper .search-box .clear::before,.item.isActive::before{' + backgroundColor(textColor) + '}';\n" +
                "elementStyle += '.module-infobox.more span,[node-type=pop-list]{' + backgroundColor(navColor) + '}';\n" +
                "elementStyle += '.module-publisher .action-publisher .toolbaricon{' + backgroundColor() + '}';\n" +
                "elementStyle += '.module-publisher .wrapper-face .nav-tab-face li{' + fontColor('transparent') + backgroundColor(bgColor)+'}';\n" +
                "elementStyle += '.module-publisher .wrapper-face .nav-tab-face .current{' + backgroundColor('#ff8200')+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('123.nearme.com.cn') != -1 || HOSTNAME.indexOf('bbs.game.keke.cn') != -1){\n" +
                "elementStyle += 'div.touchslider-nav{'+backgroundColor()+'}';\n" +
                "elementStyle += '.paihang_tab li a{'+noBgImage()+backgroundColor()+'}';\n" +
                "elementStyle += '.paihang_tab li a.tab_click{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.header .search{'+noBgImage()+'}';\n" +
                "elementStyle += '.touchslider-nav-item{'+backgroundColor('#fff')+'}';\n" +
                "elementStyle += '.touchslider-nav-item-current{'+backgroundColor('#0b984b')+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('video.nearme.com.cn') != -1){\n" +
                "elementStyle += '#tvChannelExtend{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.now_nav{'+backgroundColor('#007A38')+'}';\n" +
                "elementStyle += '#orderArea>span{'+fontColor('#02A84F')+'}';\n" +
                "elementStyle += '#orderArea>span.off{'+fontColor(textColor)+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('m.'+brandName+'.com') != -1){\n" +
                "elementStyle += '.login-title,.order-coupon-title,.order-title{'+backgroundColor(bgColor)+'}';\n" +
                "elementStyle += '.taocan-unit-left2,.taocan-unit-right2,.taocan-unit{'+backgroundColor()+'}';\n" +
                "elementStyle += '#detail-buy,.current-span,.property-item a.selected,.version-item.selected{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.tabhost{'+noBgImage()+'}';\n" +
                "elementStyle += '.pointers .pointer{'+backgroundColor('#fff')+'}';\n" +
                "elementStyle += '.pointers .pointer-actived{'+backgroundColor('#0b984b')+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('store.keke.cn') != -1){\n" +
                "elementStyle += '.download-area{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.info-right a:link,.download-area .btn-g-big,a:link.btn-g{'+fontColor(textColor)+'}';\n" +
                "elementStyle += '.gray,.tab li a{'+noBgImage()+'}';\n" +
                "elementStyle += '.gray,.tab li a.tab-click{'+backgroundColor(navColor)+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('bbs.coloros.com') != -1){\n" +
                "elementStyle += '.catlist h1{'+noBgImage()+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('m.qidian.com') != -1){\n" +
                "elementStyle += '.txt_tj_book .list li{'+noBgImage()+'}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('m.sogou.com') != -1 || HOSTNAME.indexOf('wap.sogou.com') != -1){\n" +
                "elementStyle += '.results>li,.resitem,.vrwrap{'+backgroundColor()+'}';\n" +
                "elementStyle += '#smartbox{' + backgroundColor(navColor) + '}';\n" +
                "\n" +
                "        } else if(HOSTNAME.indexOf('baike.com') != -1){\n" +
                "elementStyle += '#search_autocomplete{'+backgroundColor(navColor)+'}';\n" +
                "\n" +
                "        } else if (HOSTNAME.indexOf('sm.cn') != -1 || HOSTNAME.indexOf('hao.uc.cn') != -1) {\n" +
                "elementStyle += '#content>.nav,.sbox{'+backgroundColor()+'}';\n" +
                "elementStyle += 'li.on{'+backgroundColor('#2279c3')+'}';\n" +
                "elementStyle += 'div.quicknavi-wrap{'+backgroundColor('rgba(0,0,0,0.5)')+'}';\n" +
                "\n" +
                "        } else if (HOSTNAME.indexOf('m.weathercn.com') != -1) {\n" +
                "elementStyle += '.cityPub .hd,.pubBox .hd,.newsbtn .newsbtn-bar,.enterBtn{'+noBgImage()+'}';\n" +
                "elementStyle += '.cityPub{border-color:'+bgColor+'!important}';\n" +
                "        } else if (HOSTNAME.indexOf('app.myzaker.com') != -1) {\n" +
                "elementStyle += '#downTips_alpha,#back-to-top,.commentInputBox{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.titlebar_left{'+noBgImage()+'}';\n" +
                "        } else if (HOSTNAME.indexOf('yidianzixun.com') != -1) {\n" +
                "elementStyle += '.top-bar-top,.guest,.refresh-btn{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.article-link,div.panel{'+backgroundColor(bgColor)+'}';\n" +
                "        } else if (HOSTNAME.indexOf('tudou.com') != -1) {\n" +
                "elementStyle += '.x-body .index{'+backgroundColor(bgColor)+'}';\n" +
                "elementStyle += 'div.g-search-ex,div.g-category-child{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.pack.playlist:after,.pack{'+borderElColor(borderColor)+'}';\n" +
                "        } else if (HOSTNAME.indexOf('iqiyi.com') != -1) {\n" +
                "elementStyle += '.mod-video,.mod-nav .nav_inner,.mod-news:after{'+noBgImage()+'}';\n" +
                "elementStyle += '.mod-flex_video .flex_video_link:before{'+noBgImage()+opacity(0)+'}';\n" +
                "        } else if (HOSTNAME.indexOf('sohu.com') != -1) {\n" +
                "elementStyle += 'div.fixed_pinner em:after, div.fixed_pinner em:before{'+backgroundColor('#67686b')+'}';\n" +
                "elementStyle += 'div.hots_pinner,.h_fixed .h_min_w{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += 'div.hots_pinner{'+opacity(1)+'}';\n" +
                "elementStyle += '.cnlPopBtnWrap,.btn1,.h_fixed .h_min_w,header .head,body,body>.hd,.GHeader,.picFin .vsohu a,.quickLink{'+noBgImage()+'}';\n" +
                "elementStyle += '.picRoll .slide img{'+opacity(0)+'}';\n" +
                "        } else if (HOSTNAME.indexOf('amazon.cn') != -1) {\n" +
                "elementStyle += '#nav-logobar,#nav-ftr-gototop,.a-global-nav-wrapper,#nav-backtotop,.cnm-plw .a-divider.a-divider-section .a-divider-inner:after,.cnm-plw .a-divider.a-divider-section .a-divider-inner,.cnm-plw .ellipsis:after{'+noBgImage()+'}';\n" +
                "elementStyle += '#nav-ftr-gototop .nav-icon{border-bottom-color:'+textColor+'!important}';\n" +
                "elementStyle += '.a-button-primary .a-button-inner{'+noBgImage()+backgroundColor(navColor)+'}';\n" +
                "        } else if (HOSTNAME.indexOf('tuniu.com') != -1) {\n" +
                "elementStyle += '#pagenavi{'+backgroundColor()+'}';\n" +
                "elementStyle += '.swipe #pagenavi a{'+backgroundColor('#fff')+'}';\n" +
                "elementStyle += '.swipe #pagenavi a.active{'+backgroundColor('#ff8a00')+'}';\n" +
                "elementStyle += '#sidebar,.search-bar,.sub-container .sub-btn{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.search-bar .search-result,div.main_nav{'+backgroundColor(bgColor)+'}';\n" +
                "elementStyle += '.triangle,.triangle-left,.triangle-right{'+borderElColor()+'}';\n" +
                "        } else if (HOSTNAME.indexOf('dianping.com') != -1) {\n" +
                "elementStyle += '.search_container{'+backgroundColor(bgColor)+'}';\n" +
                "        } else if (HOSTNAME.indexOf('vip.com') != -1) {\n" +
                "elementStyle += '.shoppingbags,a:link.backtop{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.goods_msg .discout{'+backgroundColor('rgba(228,0,127,.8)')+'}';\n" +
                "elementStyle += '.shop_list .pic, .shop_list .pic a, .shop_list .pic a img,.gridItem dl dt.pic, .gridItem dl dt.pic img{'+noBgImage()+'}';\n" +
                "        } else if (HOSTNAME.indexOf('500.com') != -1) {\n" +
                "elementStyle += '.five_tou,.center-pop,.right-bigdrop-hd,.right-bigdrop-bd{'+backgroundColor(navColor)+'}';\n" +
                "        } else if (HOSTNAME.indexOf('ctrip.com') != -1) {\n" +
                "elementStyle += '.nav-list li:before, .tool-cn a:before{'+opacity(brightness)+'}';\n" +
                "elementStyle += '.type_date,.flight-filterbar{'+backgroundColor(navColor)+'}';\n" +
                "        } else if (HOSTNAME.indexOf('jrj.com.cn') != -1) {\n" +
                "elementStyle += '.picList li,.list01 li,.tabList{'+noBgImage()+'}';\n" +
                "        } else if (HOSTNAME.indexOf('meituan.com') != -1) {\n" +
                "elementStyle += 'div.albumContainer{'+backgroundColor(bgColor)+'}';\n" +
                "        } else if (HOSTNAME.indexOf('56.com') != -1) {\n" +
                "elementStyle += 'div.vPlayer_ui_statusTips,div.vPlayer_control{'+backgroundColor()+'}';\n" +
                "        } else if (HOSTNAME.indexOf('hao123.com') != -1) {\n" +
                "elementStyle += '.okbtn{'+noBgImage()+'}';\n" +
                "        } else if (HOSTNAME.indexOf('xbiquge.com') != -1) {\n" +
                "elementStyle += '.tool_top, .tool_btm01, .tool_btm02,.listbox .nav, .listbox .navb, .book_title, .read_title, .qd_bookread .book_top, .soshu_chose .nav, .mztj_box .nav{'+backgroundColor(navColor)+noBgImage()+'}';\n" +
                "elementStyle += '.div-table-list .dtl-cell{'+noBgImage()+'}';\n" +
                "        } else if (HOSTNAME.indexOf('facebook.com') != -1) {\n" +
                "elementStyle += '.touch .mSearchOverlay{'+backgroundColor(navColor)+'}';\n" +
                "elementStyle += '.mSideMenuPage{'+backgroundColor(bgColor)+'}';\n" +
                "        } else if (HOSTNAME.indexOf('zhaopin.com') != -1) {\n" +
                "elementStyle += '.j_myzhilianWrap .j_myOperating a,.j_HotInformation dl dd a:link, .j_HotInformation dl dd a:visited,.j_link dl dd a:link, .j_HotInformation dl dd a:visited,.j_HotInformation dl dt a,.j_link dl dt a{'+fontColor(linkColor)+'}';\n" +
                "elementStyle += '.applybox{'+backgroundColor(navColor)+'}';\n" +
                "        }\n" +
                "        elementStyle += 'body .msfi{'+backgroundColor(inputColor)+borderElColor()+'}';\n" +
                "        elementStyle += '.gbgs4{'+noBgImage()+'}';\n" +
                "        elementStyle += '.sbdd_b,.hdtb-mn-o,.hdtb-mn-c{'+backgroundColor(navColor)+'}';\n" +
                "\n" +
                "        elementStyle += 'div[class*=\"player\"],div[id*=\"player\"]{'+backgroundColor()+noBgImage()+'}';\n" +
                "        return elementStyle + fontStyle + linkStyle + linkHoverStyle + linkVisitedStyle;\n" +
                "    }\n" +
                "\n" +
                "    function backgroundColor(color) {\n" +
                "        return 'background-color:' + (color||'transparent') + '!important;';\n" +
                "    }\n" +
                "\n" +
                "    function noBgImage() {\n" +
                "        return 'background-image:none!important;';\n" +
                "    }\n" +
                "\n" +
                "    function fontColor(color) {\n" +
                "        return 'color:'+(color||'transparent')+'!important;';\n" +
                "    }\n" +
                "\n" +
                "    function borderElColor(color) {\n" +
                "        return 'border-color:'+(color||'transparent')+'!important;';\n" +
                "    }\n" +
                "\n" +
                "    function opacity(num) {\n" +
                "        var _num = typeof num !== 'undefined' && num !== null? num: 0.65;\n" +
                "        return 'opacity:'+_num+'!important;';\n" +
                "    }\n" +
                "\n" +
                "    function imgLine(color, _ratio) {\n" +
                "        var ratio = _ratio || 2;\n" +
                "        return 'background-image: -webkit-linear-gradient(270deg, color, color ratio, transparent ratio), -webkit-linear-gradient(180deg, color, color ratio, transparent ratio), -webkit-linear-gradient(90deg, color, color ratio, transparent ratio), -webkit-linear-gradient(0deg, color, color ratio, transparent ratio)!important'.replace(/color/g, color).replace(/ratio/g, (100/ratio)+'%');\n" +
                "    }\n" +
                "\n" +
                "    function domReady(callback) {\n" +
                "        if (/complete|loaded|interactive/.test(document.readyState)) {\n" +
                "callback();\n" +
                "        } else {\n" +
                "document.addEventListener('DOMContentLoaded', function(){\n" +
                "    callback();\n" +
                "}, false);\n" +
                "        }\n" +
                "    }\n" +
                "    \n" +
                "    function insertStyle(styleStr, context) {\n" +
                "        var doc = context || document;\n" +
                "        if (!doc.querySelector('.'+NIGHT_ID)) {\n" +
                "var styleNode = doc.createElement('style');\n" +
                "styleNode.type = 'text/css';\n" +
                "styleNode.rel = 'stylesheet';\n" +
                "styleNode.className = NIGHT_ID;\n" +
                "styleNode.appendChild(doc.createTextNode(styleStr));\n" +
                "(function() {\n" +
                "    var container = doc.documentElement || doc.body || doc.head;\n" +
                "    if (container) {\n" +
                "        container.appendChild(styleNode);\n" +
                "    } else {\n" +
                "        setTimeout(arguments.callee, 0);\n" +
                "    }\n" +
                "})();\n" +
                "        }\n" +
                "    }\n" +
                "    \n" +
                "    function applyNightMode(config, context) {\n" +
                "        var styleStr = buildNightStyle(config);\n" +
                "        insertStyle(styleStr);\n" +
                "        applyIframeNight();\n" +
                "        if (needBodyImage()) {\n" +
                "setTimeout(removeCommon, 500);\n" +
                "        }\n" +
                "        applyElems();\n" +
                "    }\n" +
                "\n" +
                "    function applyElems() {\n" +
                "        domReady(function() {\n" +
                "var doc = document;\n" +
                "if (!window.__run_heytap_night) {\n" +
                "    var containers = slice.call(doc.querySelectorAll('body')), getStyle = window.getComputedStyle;\n" +
                "    containers.forEach(function(el) {\n" +
                "        var computedStyle = getStyle(el, null);\n" +
                "        var bg = computedStyle.background||'', position = computedStyle.position;\n" +
                "        var style = el.getAttribute('style')||'';\n" +
                "        style = style.split(';');\n" +
                "        if (bg.indexOf('gradient')!==-1) {\n" +
                "style.push(noBgImage());\n" +
                "        }\n" +
                "        if (position.indexOf('fixed')!==-1) {\n" +
                "style.push(backgroundColor(navColor));\n" +
                "        }\n" +
                "        el.setAttribute('style', style.join(';'));\n" +
                "    });\n" +
                "\n" +
                "    var excludeEl = slice.call(doc.querySelectorAll(excludeWidget()));\n" +
                "    excludeEl.forEach(function(el) {\n" +
                "        el.classList.add(excludeClass);\n" +
                "        slice.call(el.querySelectorAll('*')).forEach(function(child) {\n" +
                "child.classList.add(excludeClass);\n" +
                "        });\n" +
                "    });\n" +
                "}\n" +
                "window.__run_heytap_night = true;\n" +
                "        });\n" +
                "    }\n" +
                "\n" +
                "    function excludeWidget() {\n" +
                "        if (HOSTNAME.indexOf('youku.com') != -1) {\n" +
                "return '.yk-player';\n" +
                "        } else if (HOSTNAME.indexOf('tudou.com') != -1) {\n" +
                "return '.play-view';\n" +
                "        } else if (HOSTNAME.indexOf('tv.sohu.com') != -1) {\n" +
                "return '.player_scope';\n" +
                "        } else if (HOSTNAME.indexOf('m.v.qq.com') != -1) {\n" +
                "return '.mod_player';\n" +
                "        } else if (HOSTNAME.indexOf('m.iqiyi.com') != -1) {\n" +
                "return '.mod-video_wrap';\n" +
                "        } else if (HOSTNAME.indexOf('m.56.com') != -1) {\n" +
                "return '#player_wrapper';\n" +
                "        }\n" +
                "        return null;\n" +
                "    }\n" +
                "\n" +
                "    function needBodyImage() {\n" +
                "        if (HOSTNAME.indexOf('bodyNeedBgImage.com') !== -1) {\n" +
                "return true;\n" +
                "        }\n" +
                "        return false;\n" +
                "    }\n" +
                "\n" +
                "    function applyIframeNight(config) {\n" +
                "        var ifr = heytap_ifr, _contentWindow;\n" +
                "        ifr.forEach(function(item) {\n" +
                "try {\n" +
                "    _contentWindow = item.contentWindow;\n" +
                "    _contentWindow.postMessage('{\"type\":\"'+brandName+'_night\",\"action\":\"applyNightMode\"}', '*');\n" +
                "} catch(err) {}\n" +
                "        });\n" +
                "    }\n" +
                "\n" +
                "    function removeCommon(context) {\n" +
                "        var doc = context || document;\n" +
                "        var commonStyleElement = slice.call(doc.querySelectorAll('.'+NIGHT_COMM_ID));\n" +
                "        if (commonStyleElement&&commonStyleElement.length) {\n" +
                "commonStyleElement.forEach(function(val) {\n" +
                "    val.parentNode.removeChild(val);\n" +
                "});\n" +
                "        }\n" +
                "    }\n" +
                "\n" +
                "    function removeNightMode(context) {\n" +
                "        var doc = context || document, _contentWindow;\n" +
                "        var styleElement = null;\n" +
                "        styleElement = slice.call(doc.querySelectorAll('.'+NIGHT_ID));\n" +
                "        if (styleElement&&styleElement.length) {\n" +
                "styleElement.forEach(function(val) {\n" +
                "    val.parentNode.removeChild(val);\n" +
                "});\n" +
                "        }\n" +
                "        removeCommon(doc);\n" +
                "        refreshDom(doc);\n" +
                "        var ifr = heytap_ifr;\n" +
                "        ifr.forEach(function(item) {\n" +
                "try {\n" +
                "    _contentWindow = item.contentWindow;\n" +
                "    _contentWindow.postMessage('{\"type\":\"'+ brandName +'_night\",\"action\":\"removeNightMode\"}', '*');\n" +
                "} catch(err) {}\n" +
                "        });\n" +
                "    }\n" +
                "\n" +
                "    function refreshDom(context) {\n" +
                "        var body = context.body;\n" +
                "        body.classList.add(brandName+'-refresh');\n" +
                "        setTimeout(function() {\n" +
                "body.classList.remove(brandName+'-refresh');\n" +
                "        }, 300);\n" +
                "    }\n" +
                "\n" +
                "    window.addEventListener('message', function(event) {\n" +
                "        try {\n" +
                "var _data = window.JSON.parse(event.data);\n" +
                "if (_data.type === brandName+'_night') {\n" +
                "    if (_data.action === 'applyNightMode') {\n" +
                "        applyNightMode({isIframe: true});\n" +
                "    } else if (_data.action === 'removeNightMode') {\n" +
                "        removeNightMode();\n" +
                "    }\n" +
                "}\n" +
                "        } catch(err){}\n" +
                "    });\n" +
                "    window.applyNightMode = applyNightMode;\n" +
                "    window.removeNightMode = removeNightMode;\n" +
                "})();\n";

        // The dark decision tests the night bits of uiMode. The value is read through the view's
        // own context, so that context's resources decide for this view.
        boolean toDark = (webView.getContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // The night bits decide the branch. For example, uiMode 0x21 (UI_MODE_TYPE_NORMAL 0x01
        // plus UI_MODE_NIGHT_YES 0x20) masked with 0x30 leaves 0x20, so the dark branch runs. 0x11
        // leaves 0x10 (UI_MODE_NIGHT_NO), and an undefined night state leaves 0x00; both take the
        // light branch. The branches differ only in the log text and the function called after the
        // script.
        if (toDark) {
            // Distinguishes dark injections from light ones in the log.
            OpForceDarkUtils.getInstance().gbtLog(OpForceDarkUtils.LVL.dev_d,TAG,"JS TO DARK WebView");
            // Loads the whole script first, so it runs in the current page and publishes
            // applyNightMode and removeNightMode on window; the following call depends on those
            // globals. Re-running the script resets the global run flag to false and takes a fresh
            // iframe snapshot, so applyElems can patch the body again on this page. The message
            // listener it adds lets a parent frame's postMessage with the matching type apply the
            // style inside an iframe, passing config {isIframe: true}, or remove it.
            webViewProvider.loadUrl("javascript:" + js);
            // applyNightMode is called with no config, so buildNightStyle uses its defaults, for
            // example bgColor 'rgba(0,0,0,1)' and linkColor 'hsl(203,23%,70%)'. insertStyle adds
            // the CSS only when no element with class NIGHT_ID exists, so a second dark call on
            // the same document inserts nothing. It appends to documentElement, body or head,
            // retrying on a zero-delay timer until one exists. Then each captured iframe gets an
            // apply message, and common styles are removed after 500 ms on hosts matched by
            // needBodyImage. Finally applyElems waits for DOM readiness before editing inline
            // styles.
            webViewProvider.loadUrl("javascript:applyNightMode()");
        } else {
            // Same log call as the dark branch, with text marking a light injection.
            OpForceDarkUtils.getInstance().gbtLog(OpForceDarkUtils.LVL.dev_d,TAG,"JS TO Light WebView");
            // The light path injects the same script before calling removeNightMode, so that
            // function exists even in a page that never received the dark script, for example a
            // view whose configuration was light from the start.
            webViewProvider.loadUrl("javascript:" + js);
            // removeNightMode deletes every element with the NIGHT_ID class and every element with
            // the NIGHT_COMM_ID class in the top document. It then adds brandName+'-refresh' to
            // the body and removes it 300 ms later. Last, it posts a remove message to each iframe
            // captured when the script ran, swallowing errors from frames it cannot reach. On a
            // page with no night style the queries find nothing, so only the refresh class toggle
            // and the iframe messages take effect.
            webViewProvider.loadUrl("javascript:removeNightMode()");
        }
    }

    /**
     * Returns a new OpForceDarkWebViewClientWrapper around the caller's client on every call.
     * Nothing is cached in the singleton, so two calls with the same client yield two distinct
     * wrappers, and the caller decides where the result is installed.
     */
    public WebViewClient createWebViewClientWrapper(WebView webView, WebViewClient webViewClient) {
        // The given client is handed to the wrapper's constructor as is, including a null one;
        // what the wrapper does with it is defined by that class.
        return new OpForceDarkWebViewClientWrapper(webViewClient);
    }
}
