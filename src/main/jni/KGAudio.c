/*
 * libKGAudio: the natives of KGSpeexEncoder, KGSpeexDecoder (over the Speex codec) and KGLameMp3
 * (over LAME).
 *
 * Encoder and decoder states live in slots; a slot is narrowband at 8000 Hz and wideband from
 * 16000 Hz. Each encoded frame is appended to one buffer as a little-endian 16-bit length followed
 * by its bytes; KGSpeexEncoder.reset empties it and KGSpeexDecoder.GetDecoderData returns it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include <speex/speex.h>
#include <lame/lame.h>

#define SLOTS 32
#define MAX_FRAME 640
#define MAX_BYTES 256

typedef struct {
	void *state;
	SpeexBits bits;
	int frame_size;
} codec_slot;

static codec_slot enc[SLOTS];
static codec_slot dec[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char *data;
static size_t data_len, data_cap;
static lame_global_flags *lame;

static const SpeexMode *mode_for(int rate)
{
	return rate < 16000 ? &speex_nb_mode : &speex_wb_mode;
}

static int slot_ok(codec_slot *slots, int slot)
{
	return slot >= 0 && slot < SLOTS && slots[slot].state != NULL;
}

static int allocate(codec_slot *slots, int rate, int quality, int encoder)
{
	int slot;
	pthread_mutex_lock(&lock);
	for (slot = 0; slot < SLOTS && slots[slot].state != NULL; slot++)
		;
	if (slot < SLOTS) {
		codec_slot *s = &slots[slot];
		s->state = encoder ? speex_encoder_init(mode_for(rate)) : speex_decoder_init(mode_for(rate));
		if (encoder) {
			speex_encoder_ctl(s->state, SPEEX_SET_QUALITY, &quality);
			speex_encoder_ctl(s->state, SPEEX_SET_SAMPLING_RATE, &rate);
			speex_encoder_ctl(s->state, SPEEX_GET_FRAME_SIZE, &s->frame_size);
		} else {
			speex_decoder_ctl(s->state, SPEEX_SET_SAMPLING_RATE, &rate);
			speex_decoder_ctl(s->state, SPEEX_GET_FRAME_SIZE, &s->frame_size);
		}
		speex_bits_init(&s->bits);
	} else {
		slot = -1;
	}
	pthread_mutex_unlock(&lock);
	return slot;
}

static void deallocate(codec_slot *slots, int slot, int encoder)
{
	pthread_mutex_lock(&lock);
	if (slot_ok(slots, slot)) {
		if (encoder)
			speex_encoder_destroy(slots[slot].state);
		else
			speex_decoder_destroy(slots[slot].state);
		speex_bits_destroy(&slots[slot].bits);
		slots[slot].state = NULL;
	}
	pthread_mutex_unlock(&lock);
}

/* ---- KGSpeexEncoder ---- */

JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexEncoder_allocate(
		JNIEnv *env, jclass cls, jint rate, jint quality)
{
	return allocate(enc, rate, quality, 1);
}

JNIEXPORT void JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexEncoder_deallocate(
		JNIEnv *env, jclass cls, jint slot)
{
	deallocate(enc, slot, 1);
}

JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexEncoder_getFrameSize(
		JNIEnv *env, jclass cls, jint slot)
{
	return slot_ok(enc, slot) ? enc[slot].frame_size : 0;
}

/* Encodes one frame (a shorter array is padded with silence) and appends it to the buffer. */
JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexEncoder_encode(
		JNIEnv *env, jclass cls, jint slot, jshortArray samples)
{
	spx_int16_t frame[MAX_FRAME] = {0};
	char bytes[MAX_BYTES];
	int n, count;

	pthread_mutex_lock(&lock);
	if (!slot_ok(enc, slot)) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	count = (*env)->GetArrayLength(env, samples);
	if (count > enc[slot].frame_size)
		count = enc[slot].frame_size;
	(*env)->GetShortArrayRegion(env, samples, 0, count, frame);
	speex_bits_reset(&enc[slot].bits);
	speex_encode_int(enc[slot].state, frame, &enc[slot].bits);
	n = speex_bits_write(&enc[slot].bits, bytes, MAX_BYTES);
	if (data_len + 2 + n > data_cap) {
		data_cap = (data_len + 2 + n) * 2;
		data = realloc(data, data_cap);
	}
	data[data_len++] = n & 0xFF;
	data[data_len++] = (n >> 8) & 0xFF;
	memcpy(data + data_len, bytes, n);
	data_len += n;
	pthread_mutex_unlock(&lock);
	return n;
}

JNIEXPORT void JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexEncoder_reset(
		JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	data_len = 0;
	pthread_mutex_unlock(&lock);
}

/* ---- KGSpeexDecoder ---- */

JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexDecoder_allocate(
		JNIEnv *env, jclass cls, jint rate)
{
	return allocate(dec, rate, 0, 0);
}

JNIEXPORT void JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexDecoder_deallocate(
		JNIEnv *env, jclass cls, jint slot)
{
	deallocate(dec, slot, 0);
}

JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexDecoder_getFrameSize(
		JNIEnv *env, jclass cls, jint slot)
{
	return slot_ok(dec, slot) ? dec[slot].frame_size : 0;
}

/* The encoded frames so far, each with its length prefix. */
JNIEXPORT jbyteArray JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexDecoder_GetDecoderData(
		JNIEnv *env, jclass cls)
{
	jbyteArray out;
	pthread_mutex_lock(&lock);
	out = (*env)->NewByteArray(env, data_len);
	if (out != NULL && data_len > 0)
		(*env)->SetByteArrayRegion(env, out, 0, data_len, (const jbyte *) data);
	pthread_mutex_unlock(&lock);
	return out;
}

/* The samples of one frame, or null when it does not decode. */
JNIEXPORT jshortArray JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGSpeexDecoder_decode(
		JNIEnv *env, jclass cls, jint slot, jbyteArray frame)
{
	spx_int16_t samples[MAX_FRAME];
	jshortArray out = NULL;
	int len = (*env)->GetArrayLength(env, frame);
	jbyte *bytes;

	pthread_mutex_lock(&lock);
	if (slot_ok(dec, slot) && len > 0) {
		bytes = (*env)->GetByteArrayElements(env, frame, NULL);
		speex_bits_read_from(&dec[slot].bits, (char *) bytes, len);
		(*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
		if (speex_decode_int(dec[slot].state, &dec[slot].bits, samples) == 0) {
			out = (*env)->NewShortArray(env, dec[slot].frame_size);
			if (out != NULL)
				(*env)->SetShortArrayRegion(env, out, 0, dec[slot].frame_size, samples);
		}
	}
	pthread_mutex_unlock(&lock);
	return out;
}

/* ---- KGLameMp3 ---- */

JNIEXPORT void JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGLameMp3_init(
		JNIEnv *env, jobject obj, jint inSamplerate, jint outChannel, jint outSamplerate,
		jint outBitrate, jint quality)
{
	if (lame != NULL)
		lame_close(lame);
	lame = lame_init();
	lame_set_in_samplerate(lame, inSamplerate);
	lame_set_num_channels(lame, outChannel);
	lame_set_out_samplerate(lame, outSamplerate);
	lame_set_brate(lame, outBitrate);
	lame_set_quality(lame, quality);
	if (lame_init_params(lame) < 0) {
		lame_close(lame);
		lame = NULL;
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
				"LAME refused these parameters");
	}
}

JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGLameMp3_encode(
		JNIEnv *env, jobject obj, jshortArray bufferLeft, jshortArray bufferRight, jint samples,
		jbyteArray mp3buf)
{
	jshort *left, *right;
	jbyte *out;
	int n;

	if (lame == NULL)
		return -1;
	left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
	right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
	out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	n = lame_encode_buffer(lame, left, right, samples, (unsigned char *) out,
			(*env)->GetArrayLength(env, mp3buf));
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	(*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
	return n;
}

JNIEXPORT jint JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGLameMp3_flush(
		JNIEnv *env, jobject obj, jbyteArray mp3buf)
{
	jbyte *out;
	int n;

	if (lame == NULL)
		return -1;
	out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	n = lame_encode_flush(lame, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return n;
}

JNIEXPORT void JNICALL Java_com_velberia_KGSpeakerEx_Module_KGAudio_KGLameMp3_close(
		JNIEnv *env, jobject obj)
{
	if (lame != NULL)
		lame_close(lame);
	lame = NULL;
}
