/*
 * Stand-in for the native library EzMapjni behind tw.selnevio.fcu.lib.libEzMap (the map library's
 * own native code is not available here). Each JNI function hands its call, arguments and result
 * unchanged, to the static method of the same name in the Java class stubs.ezmap.EzMap, which does
 * the work. FindClass runs from the native method, so it uses libEzMap's class loader (this works in
 * Robolectric's sandbox). Only the natives the library calls are here.
 *
 * Built by the stubs module: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux.
 */
#include <jni.h>

#define TARGET "stubs/ezmap/EzMap"

/* The Java method to call, or NULL with an exception pending. */
static jmethodID target(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, TARGET);
    if (*cls == NULL) {
        return NULL;
    }
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT void JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_SetLogFile(JNIEnv *env, jclass caller, jstring fileName)
{
    jclass cls;
    jmethodID m = target(env, &cls, "SetLogFile", "(Ljava/lang/String;)V");
    if (m != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, m, fileName);
    }
}

JNIEXPORT void JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_GetTileImg(JNIEnv *env, jclass caller, jstring serviceUrl, jobject image,
                                             jint zoom, jint x, jint y, jint mode)
{
    jclass cls;
    jmethodID m = target(env, &cls, "GetTileImg", "(Ljava/lang/String;Landroid/graphics/Bitmap;IIII)V");
    if (m != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, m, serviceUrl, image, zoom, x, y, mode);
    }
}

JNIEXPORT jint JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_LoadSpliteDB(JNIEnv *env, jclass caller, jstring dbName, jstring table,
                                               jstring geometry)
{
    jclass cls;
    jmethodID m = target(env, &cls, "LoadSpliteDB", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
    return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, dbName, table, geometry);
}

JNIEXPORT jint JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_QueryRange(JNIEnv *env, jclass caller, jdouble left, jdouble top, jdouble right,
                                             jdouble bottom, jint srid)
{
    jclass cls;
    jmethodID m = target(env, &cls, "QueryRange", "(DDDDI)I");
    return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, left, top, right, bottom, srid);
}

JNIEXPORT jobjectArray JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_GetRecordColumnData(JNIEnv *env, jclass caller)
{
    jclass cls;
    jmethodID m = target(env, &cls, "GetRecordColumnData", "()[Ljava/lang/String;");
    return m == NULL ? NULL : (jobjectArray) (*env)->CallStaticObjectMethod(env, cls, m);
}

JNIEXPORT jdoubleArray JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_GetRecordPointList(JNIEnv *env, jclass caller)
{
    jclass cls;
    jmethodID m = target(env, &cls, "GetRecordPointList", "()[D");
    return m == NULL ? NULL : (jdoubleArray) (*env)->CallStaticObjectMethod(env, cls, m);
}

JNIEXPORT jboolean JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_MoveNext(JNIEnv *env, jclass caller)
{
    jclass cls;
    jmethodID m = target(env, &cls, "MoveNext", "()Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m);
}

JNIEXPORT jboolean JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_MoveFirst(JNIEnv *env, jclass caller)
{
    jclass cls;
    jmethodID m = target(env, &cls, "MoveFirst", "()Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m);
}

JNIEXPORT jobjectArray JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_GetColumnNameList(JNIEnv *env, jclass caller)
{
    jclass cls;
    jmethodID m = target(env, &cls, "GetColumnNameList", "()[Ljava/lang/String;");
    return m == NULL ? NULL : (jobjectArray) (*env)->CallStaticObjectMethod(env, cls, m);
}

JNIEXPORT jboolean JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_SetCateField(JNIEnv *env, jclass caller, jstring layerSeq, jstring dbName,
                                               jstring tableName, jstring tableName2, jstring columnName,
                                               jstring color, jboolean freeze, jdouble small, jdouble bigger,
                                               jstring font, jstring charset, jstring label)
{
    jclass cls;
    jmethodID m = target(env, &cls, "SetCateField",
                         "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
                         "Ljava/lang/String;Ljava/lang/String;ZDDLjava/lang/String;Ljava/lang/String;"
                         "Ljava/lang/String;)Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, layerSeq, dbName, tableName,
                                                                    tableName2, columnName, color, freeze, small,
                                                                    bigger, font, charset, label);
}

JNIEXPORT jdoubleArray JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_Sridtransform(JNIEnv *env, jclass caller, jint fromSrid, jint toSrid, jdouble x,
                                                jdouble y)
{
    jclass cls;
    jmethodID m = target(env, &cls, "Sridtransform", "(IIDD)[D");
    return m == NULL ? NULL : (jdoubleArray) (*env)->CallStaticObjectMethod(env, cls, m, fromSrid, toSrid, x, y);
}

JNIEXPORT jboolean JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_SetUserSelectColumn(JNIEnv *env, jclass caller, jstring columns, jint mode,
                                                      jint originSrid)
{
    jclass cls;
    jmethodID m = target(env, &cls, "SetUserSelectColumn", "(Ljava/lang/String;II)Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, columns, mode, originSrid);
}

JNIEXPORT jboolean JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_Identify(JNIEnv *env, jclass caller, jdouble x, jdouble y, jint srid,
                                           jdouble distance)
{
    jclass cls;
    jmethodID m = target(env, &cls, "Identify", "(DDID)Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, x, y, srid, distance);
}

JNIEXPORT jboolean JNICALL
Java_tw_selnevio_fcu_lib_libEzMap_AddLayer(JNIEnv *env, jclass caller, jstring layerId, jstring layerName,
                                           jint layerType, jstring filePath, jstring fileName, jint srid,
                                           jint materialId, jboolean isSource, jdouble minScale, jdouble maxScale)
{
    jclass cls;
    jmethodID m = target(env, &cls, "AddLayer",
                         "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;IIZDD)Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, layerId, layerName, layerType,
                                                                    filePath, fileName, srid, materialId, isSource,
                                                                    minScale, maxScale);
}
