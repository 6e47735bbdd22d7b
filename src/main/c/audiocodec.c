/*
 * The native side of com.valnotor.codec.AudioCodec: narrowband Speex (8 kHz, 160-sample frames).
 * AudioCodec holds no handle, so every instance shares one encoder and one decoder; open and
 * close count users, and a lock keeps two codec threads out of the same state.
 * At compression (Speex quality) 10 a frame encodes to 62 bytes, AudioCodec.ENCODED_FRAME_SIZE.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <speex/speex.h>

#define MAX_FRAME 640
#define MAX_BYTES 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int users = 0;
static int frame_size = 0;
static void *enc = NULL;
static void *dec = NULL;
static SpeexBits enc_bits;
static SpeexBits dec_bits;

JNIEXPORT jint JNICALL Java_com_valnotor_codec_AudioCodec_open(JNIEnv *env, jobject obj, jint compression)
{
	int quality = compression;

	pthread_mutex_lock(&lock);
	if (users++ == 0) {
		enc = speex_encoder_init(&speex_nb_mode);
		dec = speex_decoder_init(&speex_nb_mode);
		speex_bits_init(&enc_bits);
		speex_bits_init(&dec_bits);
		speex_encoder_ctl(enc, SPEEX_GET_FRAME_SIZE, &frame_size);
	}
	speex_encoder_ctl(enc, SPEEX_SET_QUALITY, &quality);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT void JNICALL Java_com_valnotor_codec_AudioCodec_close(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	if (users > 0 && --users == 0) {
		speex_bits_destroy(&enc_bits);
		speex_bits_destroy(&dec_bits);
		speex_encoder_destroy(enc);
		speex_decoder_destroy(dec);
		enc = dec = NULL;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_valnotor_codec_AudioCodec_getFrameSize(JNIEnv *env, jobject obj)
{
	return frame_size;
}

/* Encodes one frame from lin[offset..offset+size); a short frame is padded with silence. */
JNIEXPORT jint JNICALL Java_com_valnotor_codec_AudioCodec_encode(JNIEnv *env, jobject obj,
		jshortArray lin, jint offset, jint size, jbyteArray encoded)
{
	jshort in[MAX_FRAME];
	jbyte out[MAX_BYTES];
	jint n = 0;

	pthread_mutex_lock(&lock);
	if (enc != NULL && size > 0) {
		if (size > frame_size)
			size = frame_size;
		memset(in, 0, sizeof(in));
		(*env)->GetShortArrayRegion(env, lin, offset, size, in);
		if (!(*env)->ExceptionCheck(env)) {
			speex_bits_reset(&enc_bits);
			speex_encode_int(enc, in, &enc_bits);
			n = speex_bits_write(&enc_bits, (char *) out, MAX_BYTES);
		}
	}
	pthread_mutex_unlock(&lock);
	if (n <= 0)
		return 0;
	if (n > (*env)->GetArrayLength(env, encoded))
		n = (*env)->GetArrayLength(env, encoded);
	(*env)->SetByteArrayRegion(env, encoded, 0, n, out);
	return n;
}

/* Decodes the frame in encoded[0..size) into lin; returns the sample count, 0 on a bad frame. */
JNIEXPORT jint JNICALL Java_com_valnotor_codec_AudioCodec_decode(JNIEnv *env, jobject obj,
		jbyteArray encoded, jint size, jshortArray lin)
{
	jbyte in[MAX_BYTES];
	jshort out[MAX_FRAME];
	jint n = 0;

	if (size <= 0 || size > MAX_BYTES)
		return 0;
	(*env)->GetByteArrayRegion(env, encoded, 0, size, in);
	if ((*env)->ExceptionCheck(env))
		return 0;
	pthread_mutex_lock(&lock);
	if (dec != NULL) {
		speex_bits_read_from(&dec_bits, (char *) in, size);
		if (speex_decode_int(dec, &dec_bits, out) == 0)
			n = frame_size;
	}
	pthread_mutex_unlock(&lock);
	if (n > (*env)->GetArrayLength(env, lin))
		n = (*env)->GetArrayLength(env, lin);
	if (n > 0)
		(*env)->SetShortArrayRegion(env, lin, 0, n, out);
	return n;
}
