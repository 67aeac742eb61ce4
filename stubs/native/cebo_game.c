/* Stand-in for the game's native library (Cocos2d-x game code, not here): each native method logs
 * "Class.method(args)" via android.util.Log.d under tag "CeboGame" and calls nothing back. Returns:
 * getNativeResourceString(key) -> key, getCurrentDeviceID() -> "device-id", getPromoUrlParameter()
 * -> "promo", getPurchasedProductPrice -> "0.99", getPurchasedProductCurrency -> "USD",
 * readPermissions() -> {"public_profile", "email", "user_friends"}, publishPermissions() ->
 * {"publish_actions"}. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define STR "java/lang/String"

/* Calls an instance method returning an object. */
static jobject call(JNIEnv *e, jobject o, const char *m, const char *sig, ...) {
    va_list ap;
    va_start(ap, sig);
    jclass c = (*e)->GetObjectClass(e, o);
    jobject r = (*e)->CallObjectMethodV(e, o, (*e)->GetMethodID(e, c, m, sig), ap);
    va_end(ap);
    (*e)->DeleteLocalRef(e, c);
    return r;
}

/* Calls a static method of class cn returning an object. */
static jobject scall(JNIEnv *e, const char *cn, const char *m, const char *sig, ...) {
    va_list ap;
    va_start(ap, sig);
    jclass c = (*e)->FindClass(e, cn);
    jobject r = (*e)->CallStaticObjectMethodV(e, c, (*e)->GetStaticMethodID(e, c, m, sig), ap);
    va_end(ap);
    (*e)->DeleteLocalRef(e, c);
    return r;
}

static jstring valueOf(JNIEnv *e, jobject o) {
    return scall(e, STR, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;", o);
}

/* Appends s to the StringBuilder sb and deletes s. */
static void add(JNIEnv *e, jobject sb, jstring s) {
    (*e)->DeleteLocalRef(e, call(e, sb, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", s));
    (*e)->DeleteLocalRef(e, s);
}

static void addc(JNIEnv *e, jobject sb, const char *s) {
    add(e, sb, (*e)->NewStringUTF(e, s));
}

static jobject builder(JNIEnv *e, const char *s) {
    jclass c = (*e)->FindClass(e, "java/lang/StringBuilder");
    jobject sb = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
    (*e)->DeleteLocalRef(e, c);
    addc(e, sb, s);
    return sb;
}

/* Returns sb.toString() and deletes sb. */
static jstring done(JNIEnv *e, jobject sb) {
    jstring r = call(e, sb, "toString", "()Ljava/lang/String;");
    (*e)->DeleteLocalRef(e, sb);
    return r;
}

/* Text of one argument: null -> "null"; a primitive array as Arrays.toString prints it; an object
 * array as [a, b] with each element formatted here; an object whose class overrides toString as
 * String.valueOf; any other object as SimpleName{field=value, ...} of its non-static fields. */
static jstring text(JNIEnv *e, jobject o) {
    if (o == NULL)
        return (*e)->NewStringUTF(e, "null");
    jclass c = (*e)->GetObjectClass(e, o);
    jstring name = call(e, c, "getName", "()Ljava/lang/String;");
    const char *n = (*e)->GetStringUTFChars(e, name, NULL);
    jstring r;
    if (n[0] == '[' && n[1] != 'L' && n[1] != '[') {
        char sig[32];
        snprintf(sig, sizeof sig, "(%s)Ljava/lang/String;", n);
        r = scall(e, "java/util/Arrays", "toString", sig, o);
    } else if (n[0] == '[') {
        jobject sb = builder(e, "[");
        jsize len = (*e)->GetArrayLength(e, o);
        for (jsize i = 0; i < len; i++) {
            jobject el = (*e)->GetObjectArrayElement(e, o, i);
            if (i > 0)
                addc(e, sb, ", ");
            add(e, sb, text(e, el));
            (*e)->DeleteLocalRef(e, el);
        }
        addc(e, sb, "]");
        r = done(e, sb);
    } else {
        jclass object = (*e)->FindClass(e, "java/lang/Object");
        jobject m = call(e, c, "getMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;",
                (*e)->NewStringUTF(e, "toString"), NULL);
        jobject decl = call(e, m, "getDeclaringClass", "()Ljava/lang/Class;");
        if (!(*e)->IsSameObject(e, decl, object)) {
            r = valueOf(e, o);
        } else {
            jobject sb = builder(e, "");
            add(e, sb, call(e, c, "getSimpleName", "()Ljava/lang/String;"));
            addc(e, sb, "{");
            jobjectArray fields = call(e, c, "getDeclaredFields", "()[Ljava/lang/reflect/Field;");
            jclass fc = (*e)->FindClass(e, "java/lang/reflect/Field");
            jmethodID mods = (*e)->GetMethodID(e, fc, "getModifiers", "()I");
            jmethodID acc = (*e)->GetMethodID(e, fc, "setAccessible", "(Z)V");
            int first = 1;
            for (jsize i = 0; i < (*e)->GetArrayLength(e, fields); i++) {
                jobject f = (*e)->GetObjectArrayElement(e, fields, i);
                if (((*e)->CallIntMethod(e, f, mods) & 0x0008) == 0) { /* Modifier.STATIC */
                    (*e)->CallVoidMethod(e, f, acc, JNI_TRUE);
                    addc(e, sb, first ? "" : ", ");
                    add(e, sb, call(e, f, "getName", "()Ljava/lang/String;"));
                    addc(e, sb, "=");
                    jobject v = call(e, f, "get", "(Ljava/lang/Object;)Ljava/lang/Object;", o);
                    add(e, sb, valueOf(e, v));
                    (*e)->DeleteLocalRef(e, v);
                    first = 0;
                }
                (*e)->DeleteLocalRef(e, f);
            }
            addc(e, sb, "}");
            r = done(e, sb);
            (*e)->DeleteLocalRef(e, fields);
            (*e)->DeleteLocalRef(e, fc);
        }
        (*e)->DeleteLocalRef(e, decl);
        (*e)->DeleteLocalRef(e, m);
        (*e)->DeleteLocalRef(e, object);
    }
    (*e)->ReleaseStringUTFChars(e, name, n);
    (*e)->DeleteLocalRef(e, name);
    (*e)->DeleteLocalRef(e, c);
    return r;
}

/* Logs "Class.method(args)". fn is the JNI function name (Java_com_elmedor_cebo_Class_method);
 * types has one code per argument: I int, J long, Z boolean, F float, D double, L object. */
static void say(JNIEnv *e, const char *fn, const char *types, ...) {
    char head[128];
    snprintf(head, sizeof head, "%s(", fn + strlen("Java_com_elmedor_cebo_"));
    *strchr(head, '_') = '.';
    jobject sb = builder(e, head);
    va_list ap;
    va_start(ap, types);
    for (const char *t = types; *t; t++) {
        char sig[] = "(?)Ljava/lang/String;";
        sig[1] = *t;
        jstring s;
        if (*t == 'L')
            s = text(e, va_arg(ap, jobject));
        else if (*t == 'J')
            s = scall(e, STR, "valueOf", sig, va_arg(ap, jlong));
        else if (*t == 'F' || *t == 'D')
            s = scall(e, STR, "valueOf", sig, va_arg(ap, double));
        else
            s = scall(e, STR, "valueOf", sig, va_arg(ap, jint));
        addc(e, sb, t == types ? "" : ", ");
        add(e, sb, s);
    }
    va_end(ap);
    addc(e, sb, ")");
    jstring msg = done(e, sb);
    jstring tag = (*e)->NewStringUTF(e, "CeboGame");
    jclass log = (*e)->FindClass(e, "android/util/Log");
    (*e)->CallStaticIntMethod(e, log,
            (*e)->GetStaticMethodID(e, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I"), tag, msg);
    (*e)->DeleteLocalRef(e, log);
    (*e)->DeleteLocalRef(e, tag);
    (*e)->DeleteLocalRef(e, msg);
}

/* A new String[] of the n given texts. */
static jobjectArray strings(JNIEnv *e, int n, ...) {
    va_list ap;
    va_start(ap, n);
    jclass c = (*e)->FindClass(e, STR);
    jobjectArray a = (*e)->NewObjectArray(e, n, c, NULL);
    for (int i = 0; i < n; i++) {
        jstring s = (*e)->NewStringUTF(e, va_arg(ap, const char *));
        (*e)->SetObjectArrayElement(e, a, i, s);
        (*e)->DeleteLocalRef(e, s);
    }
    va_end(ap);
    (*e)->DeleteLocalRef(e, c);
    return a;
}

#define FN(ret, cls, m) JNIEXPORT ret JNICALL Java_com_elmedor_cebo_##cls##_##m
#define LOG(...) say(env, __func__, __VA_ARGS__)
#define A JNIEnv *env, jobject self

FN(void, TouchApplication, nativeInit)(A) { LOG(""); }
FN(void, TouchApplication, nativeCreateApp)(A) { LOG(""); }

FN(jstring, MainActivity, getNativeResourceString)(A, jstring key) { LOG("L", key); return key; }
FN(jstring, MainActivity, getCurrentDeviceID)(A) { LOG(""); return (*env)->NewStringUTF(env, "device-id"); }

FN(void, Utils, initUtilsNative)(A) { LOG(""); }
FN(void, Utils, setVolume)(A, jint volume) { LOG("I", volume); }
FN(jstring, Utils, getPromoUrlParameter)(A) { LOG(""); return (*env)->NewStringUTF(env, "promo"); }
FN(void, Utils, onPromoLinkFetched)(A, jstring link, jstring url) { LOG("LL", link, url); }
FN(void, Utils, onNotificationTagNative)(A, jobjectArray data) { LOG("L", data); }
FN(void, Utils, onExpansionDownloadFailed)(A, jstring error) { LOG("L", error); }
FN(void, Utils, onExpansionDownloadSucceeded)(A) { LOG(""); }
FN(void, Utils, onExpansionExtractionSucceeded)(A) { LOG(""); }
FN(void, Utils, onExpansionExtractionFailed)(A) { LOG(""); }
FN(void, Utils, onExpansionDownloadProgress)(A, jstring percent) { LOG("L", percent); }
FN(void, Utils, reportDNAEventAppsFlyerAttribution)(A, jobjectArray data) { LOG("L", data); }
FN(void, Utils, setGADimentionsForAppsFlyer)(A, jstring source, jstring campaign) { LOG("LL", source, campaign); }

FN(void, CBTLSSocket, initSocketNative)(A) { LOG(""); }
FN(void, CBTLSSocket, socketClosed)(A) { LOG(""); }
FN(void, CBTLSSocket, socketReadData)(A, jbyteArray data, jint size, jint tag) { LOG("LII", data, size, tag); }

FN(void, PokerCasts, getRecordsCallback)(A, jobjectArray records, jint id) { LOG("LI", records, id); }
FN(void, PokerCasts, getVideoThumbCallback)(A, jstring vid, jbyteArray bytes, jint id) { LOG("LLI", vid, bytes, id); }
FN(void, PokerCasts, initCastsNative)(A) { LOG(""); }
FN(void, PokerCasts, initPlayerNative)(A) { LOG(""); }

FN(void, PokerCastsDownloader, initDownloaderNative)(A) { LOG(""); }
FN(void, PokerCastsDownloader, downloadingProgress)(A, jstring vid, jlong total, jlong length, jlong read, jlong expected) {
    LOG("LJJJJ", vid, total, length, read, expected);
}
FN(void, PokerCastsDownloader, downloadCompleted)(A, jobject record) { LOG("L", record); }
FN(void, PokerCastsDownloader, downloadFailed)(A, jstring vid, jint error) { LOG("LI", vid, error); }

FN(void, InAppPurchases, getProductsCallback)(A, jobjectArray products, jint id) { LOG("LI", products, id); }
FN(void, InAppPurchases, getProductsCallbackWithError)(A, jint error, jint id) { LOG("II", error, id); }
FN(void, InAppPurchases, purchaseCallbackSuccess)(A, jstring id, jstring receipt) { LOG("LL", id, receipt); }
FN(void, InAppPurchases, purchaseCallbackFail)(A, jstring id, jstring receipt, jint error) { LOG("LLI", id, receipt, error); }
FN(void, InAppPurchases, savePurchaseNative)(A, jstring receipt, jstring amount, jstring currency, jstring id,
        jstring order, jstring signature) {
    LOG("LLLLLL", receipt, amount, currency, id, order, signature);
}
FN(jstring, InAppPurchases, getPurchasedProductPrice)(A, jstring id) { LOG("L", id); return (*env)->NewStringUTF(env, "0.99"); }
FN(jstring, InAppPurchases, getPurchasedProductCurrency)(A, jstring id) { LOG("L", id); return (*env)->NewStringUTF(env, "USD"); }
FN(void, InAppPurchases, initSellerNative)(A) { LOG(""); }
FN(void, InAppPurchases, initMarketerNative)(A) { LOG(""); }

FN(void, SupersonicController, onRewardedVideoAdRewarded)(A, jstring placement, jint amount) { LOG("LI", placement, amount); }
FN(void, SupersonicController, onRewardedVideoAdOpened)(A) { LOG(""); }
FN(void, SupersonicController, onRewardedVideoAdClosed)(A) { LOG(""); }
FN(void, SupersonicController, onVideoAvailabilityChanged)(A, jboolean available) { LOG("Z", available); }
FN(void, SupersonicController, init)(A) { LOG(""); }

FN(void, FacebookController, init)(A) { LOG(""); }
FN(void, FacebookController, nativeUserInfoUpdated)(A, jstring id, jstring email, jstring first, jstring last) {
    LOG("LLLL", id, email, first, last);
}
FN(void, FacebookController, nativeLoginFailed)(A, jstring error) { LOG("L", error); }
FN(void, FacebookController, nativeLogin)(A, jstring token, jstring id) { LOG("LL", token, id); }
FN(void, FacebookController, nativeLoginWithFriends)(A, jstring token, jstring id, jobjectArray friends) {
    LOG("LLL", token, id, friends);
}
FN(void, FacebookController, getFriendsCallback)(A, jobjectArray friends) { LOG("L", friends); }
FN(void, FacebookController, getCurrencyCallback)(A, jstring currency, jint id) { LOG("LI", currency, id); }
FN(jobjectArray, FacebookController, readPermissions)(A) {
    LOG("");
    return strings(env, 3, "public_profile", "email", "user_friends");
}
FN(jobjectArray, FacebookController, publishPermissions)(A) { LOG(""); return strings(env, 1, "publish_actions"); }
FN(void, FacebookController, requestCallback)(A, jint id, jboolean success) { LOG("IZ", id, success); }
FN(void, FacebookController, inviteRequestSent)(A) { LOG(""); }
FN(void, FacebookController, inviteRequestCancelled)(A) { LOG(""); }
FN(void, FacebookController, inviteRequestNetworkError)(A) { LOG(""); }

FN(void, MarketingTracker, init)(A) { LOG(""); }
FN(void, GetSocialController, init)(A) { LOG(""); }
FN(void, GetSocialController, getSocialReferralDataCallback)(A, jstring id, jstring provider, jstring hash) {
    LOG("LLL", id, provider, hash);
}
FN(void, UAController, init)(A) { LOG(""); }
FN(void, DeltaDNAController, init)(A) { LOG(""); }
FN(void, Analytics, init)(A) { LOG(""); }
