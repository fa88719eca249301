/* Stand-in for the native middleware library (see README, stubs/): the MW_ functions of
 * selnetro.SelneTroCardLibJavaWrapper that the project calls, done with real PC/SC calls through pcscd,
 * with the card APDUs that selnetro.jio sends. Byte strings cross as chars of 0-255; a failure gives
 * null, 0 or a negative value, and its ErrorCodes value in MW_GetLastErrorStatus. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <winscard.h>
#include <zlib.h>
#include <openssl/evp.h>

/* values of selnetro.exceptions.ErrorCodes */
#define E_SELECT_ID_APPLICATION -1
#define E_PKI_SIGN_GENERAL -43
#define E_PKI_EXPORT_CERTIFICATE -47
#define E_ESTABLISH_CONTEXT -1000
#define E_NO_PCSC_READERS -1001
#define E_UNKNOWN_ERROR -1002
#define E_NO_CARDS_PRESENT -1005
#define E_CARD_EXCEPTION -1011
#define E_GET_ATR -1016

#define JNI(name) Java_selnetro_SelneTroCardLibJavaWrapper_MW_1##name

static jlong lastError = 0;

static const unsigned char SELECT_PKI[] = { 0x00, 0xA4, 0x04, 0x00, 0x07, 0xA0, 0x00, 0x00, 0x01, 0x16, 0xDB, 0x00 };
static const unsigned char SELECT_SIGN[] = { 0x00, 0xA4, 0x04, 0x00, 0x07, 0xA0, 0x00, 0x00, 0x01, 0x16, 0x70, 0x01 };
static const unsigned char SHA1_DIGEST_INFO_PREFIX[] = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 };

static jlong fail(jlong code) {
	lastError = code;
	return 0;
}

static jcharArray toChars(JNIEnv *env, const unsigned char *bytes, int length) {
	jchar *chars = malloc((length + 1) * sizeof(jchar));
	for (int i = 0; i < length; i++)
		chars[i] = bytes[i];
	jcharArray array = (*env)->NewCharArray(env, length);
	(*env)->SetCharArrayRegion(env, array, 0, length, chars);
	free(chars);
	return array;
}

/* Reads the card's ATR and protocol; returns the ATR's length, or 0. */
static DWORD status(SCARDHANDLE card, BYTE *atr, DWORD *protocol) {
	char reader[MAX_READERNAME];
	DWORD readerLength = sizeof(reader), state, atrLength = MAX_ATR_SIZE;
	if (SCardStatus(card, reader, &readerLength, &state, protocol, atr, &atrLength) != SCARD_S_SUCCESS)
		return 0;
	return atrLength;
}

/* Sends the APDU; returns the length of the data, without the status word, or -1 unless the card answered 90 00. */
static int transmit(SCARDHANDLE card, const unsigned char *apdu, DWORD length, unsigned char *response, jlong error) {
	BYTE atr[MAX_ATR_SIZE];
	DWORD protocol, responseLength = 260;
	if (!status(card, atr, &protocol)
			|| SCardTransmit(card, protocol == SCARD_PROTOCOL_T0 ? SCARD_PCI_T0 : SCARD_PCI_T1, apdu, length, NULL,
					response, &responseLength) != SCARD_S_SUCCESS)
		error = E_CARD_EXCEPTION;
	else if (responseLength >= 2 && response[responseLength - 2] == 0x90 && response[responseLength - 1] == 0x00)
		return responseLength - 2;
	lastError = error;
	return -1;
}

JNIEXPORT jlong JNICALL JNI(Init)(JNIEnv *env, jclass cls) {
	SCARDCONTEXT context;
	if (SCardEstablishContext(SCARD_SCOPE_SYSTEM, NULL, NULL, &context) != SCARD_S_SUCCESS)
		return E_ESTABLISH_CONTEXT;
	SCardReleaseContext(context);
	return 0;
}

JNIEXPORT jlong JNICALL JNI(GetLastErrorStatus)(JNIEnv *env, jclass cls) {
	return lastError;
}

JNIEXPORT jlong JNICALL JNI(EstablishContext)(JNIEnv *env, jclass cls) {
	SCARDCONTEXT context;
	if (SCardEstablishContext(SCARD_SCOPE_SYSTEM, NULL, NULL, &context) != SCARD_S_SUCCESS)
		return fail(E_ESTABLISH_CONTEXT);
	return context;
}

JNIEXPORT jobjectArray JNICALL JNI(ListReaders)(JNIEnv *env, jclass cls, jlong context) {
	DWORD length = 0;
	if (SCardListReaders(context, NULL, NULL, &length) != SCARD_S_SUCCESS) {
		fail(E_NO_PCSC_READERS);
		return NULL;
	}
	char *names = malloc(length);
	SCardListReaders(context, NULL, names, &length);
	int count = 0;
	for (char *name = names; *name; name += strlen(name) + 1)
		count++;
	jobjectArray readers = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	count = 0;
	for (char *name = names; *name; name += strlen(name) + 1)
		(*env)->SetObjectArrayElement(env, readers, count++, (*env)->NewStringUTF(env, name));
	free(names);
	return readers;
}

JNIEXPORT jlong JNICALL JNI(Connect)(JNIEnv *env, jclass cls, jlong context, jstring readerName) {
	SCARDHANDLE card;
	DWORD protocol;
	const char *name = (*env)->GetStringUTFChars(env, readerName, NULL);
	LONG result = SCardConnect(context, name, SCARD_SHARE_SHARED, SCARD_PROTOCOL_T0 | SCARD_PROTOCOL_T1, &card, &protocol);
	(*env)->ReleaseStringUTFChars(env, readerName, name);
	if (result != SCARD_S_SUCCESS)
		return fail(result == SCARD_E_NO_SMARTCARD || result == SCARD_W_REMOVED_CARD ? E_NO_CARDS_PRESENT : E_UNKNOWN_ERROR);
	return card;
}

JNIEXPORT jcharArray JNICALL JNI(GetATR)(JNIEnv *env, jclass cls, jlong handle) {
	BYTE atr[MAX_ATR_SIZE];
	DWORD protocol, length = status(handle, atr, &protocol);
	if (!length) {
		fail(E_GET_ATR);
		return NULL;
	}
	return toChars(env, atr, length);
}

JNIEXPORT jlong JNICALL JNI(Disconnect)(JNIEnv *env, jclass cls, jlong handle) {
	if (SCardDisconnect(handle, SCARD_LEAVE_CARD) == SCARD_S_SUCCESS)
		return 0;
	fail(E_UNKNOWN_ERROR);
	return E_UNKNOWN_ERROR;
}

JNIEXPORT jlong JNICALL JNI(CloseContext)(JNIEnv *env, jclass cls, jlong context) {
	if (SCardReleaseContext(context) == SCARD_S_SUCCESS)
		return 0;
	fail(E_UNKNOWN_ERROR);
	return E_UNKNOWN_ERROR;
}

/* Reads the certificate file as selnetro.jio does and returns the certificate, inflated (DER). */
JNIEXPORT jcharArray JNICALL JNI(ExportCertificates)(JNIEnv *env, jclass cls, jlong handle) {
	static const unsigned char READ_0[] = { 0x80, 0x52, 0x00, 0x02, 0x02, 0x02, 0xFF };
	static const unsigned char READ_2[] = { 0x80, 0x52, 0x02, 0x00, 0x02, 0x02, 0xFF };
	static const unsigned char GET_RESPONSE[] = { 0x00, 0xC0, 0x00, 0x00, 0x00 };
	const unsigned char *reads[] = { READ_0, GET_RESPONSE, READ_2, GET_RESPONSE, GET_RESPONSE };
	unsigned char file[5 * 260], response[260], certificate[4096];
	int fileLength = 0;
	if (transmit(handle, SELECT_SIGN, sizeof(SELECT_SIGN), response, E_SELECT_ID_APPLICATION) < 0)
		return NULL;
	for (int i = 0; i < 5; i++) {
		int length = transmit(handle, reads[i], reads[i] == GET_RESPONSE ? sizeof(GET_RESPONSE) : sizeof(READ_0), response,
				E_PKI_EXPORT_CERTIFICATE);
		if (length < 0)
			return NULL;
		memcpy(file + fileLength, response, length);
		fileLength += length;
	}
	/* the compressed certificate follows a one-byte prefix */
	uLongf certificateLength = sizeof(certificate);
	if (fileLength < 2 || uncompress(certificate, &certificateLength, file + 1, fileLength - 1) != Z_OK) {
		fail(E_PKI_EXPORT_CERTIFICATE);
		return NULL;
	}
	return toChars(env, certificate, certificateLength);
}

/* Signs the SHA-1 DigestInfo of the data with the card's signing key. */
static jcharArray sign(JNIEnv *env, jlong handle, jcharArray data) {
	unsigned char apdu[5 + sizeof(SHA1_DIGEST_INFO_PREFIX) + 20 + 1] = { 0x00, 0x2A, 0x9E, 0x9A, sizeof(SHA1_DIGEST_INFO_PREFIX) + 20 };
	unsigned char response[260];
	jsize length = (*env)->GetArrayLength(env, data);
	jchar *chars = (*env)->GetCharArrayElements(env, data, NULL);
	unsigned char *bytes = malloc(length + 1);
	for (int i = 0; i < length; i++)
		bytes[i] = (unsigned char) chars[i];
	(*env)->ReleaseCharArrayElements(env, data, chars, JNI_ABORT);
	memcpy(apdu + 5, SHA1_DIGEST_INFO_PREFIX, sizeof(SHA1_DIGEST_INFO_PREFIX));
	EVP_Digest(bytes, length, apdu + 5 + sizeof(SHA1_DIGEST_INFO_PREFIX), NULL, EVP_sha1(), NULL);
	free(bytes);
	int signatureLength;
	if (transmit(handle, SELECT_PKI, sizeof(SELECT_PKI), response, E_SELECT_ID_APPLICATION) < 0
			|| transmit(handle, SELECT_SIGN, sizeof(SELECT_SIGN), response, E_SELECT_ID_APPLICATION) < 0
			|| (signatureLength = transmit(handle, apdu, sizeof(apdu), response, E_PKI_SIGN_GENERAL)) < 0)
		return NULL;
	return toChars(env, response, signatureLength);
}

JNIEXPORT jcharArray JNICALL JNI(SignData)(JNIEnv *env, jclass cls, jlong handle, jcharArray data) {
	return sign(env, handle, data);
}

JNIEXPORT jcharArray JNICALL JNI(Authenticate)(JNIEnv *env, jclass cls, jlong handle, jcharArray data) {
	return sign(env, handle, data);
}
