/*
 * The app's native library "remote-library": the CRC that the motor-protection settings of LC/LCD controllers carry
 * (BeefCRCUtils.beefCRC and R10kHomeScreen.beefCRC). CRC-16 with the CCITT polynomial 0x1021, seeded with 0xBEEF,
 * most significant bit first; returned as decimal text, which the Java side parses.
 */
#include <jni.h>
#include <stdio.h>

static jstring beef_crc(JNIEnv *env, jbyteArray data) {
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    unsigned int crc = 0xBEEF;
    for (jsize i = 0; i < length; i++) {
        crc ^= ((unsigned int) (unsigned char) bytes[i]) << 8;
        for (int bit = 0; bit < 8; bit++) {
            crc = (crc & 0x8000) ? ((crc << 1) ^ 0x1021) : (crc << 1);
            crc &= 0xFFFF;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    char text[8];
    snprintf(text, sizeof text, "%u", crc);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL Java_com_obnefen_r10k_BeefCRCUtils_beefCRC(JNIEnv *env, jobject self, jbyteArray data) {
    return beef_crc(env, data);
}

JNIEXPORT jstring JNICALL Java_com_obnefen_r10k_R10kHomeScreen_beefCRC(JNIEnv *env, jobject self, jbyteArray data) {
    return beef_crc(env, data);
}
