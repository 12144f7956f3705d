/* libsfftranscoder: FfmpegUtils.ffmpegcore runs the ffmpeg command line with the system's ffmpeg program and reports progress (seconds done) and the outcome through FfmpegUtils' static callbacks. */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

static volatile pid_t child;
static volatile int cancelled;

static void callback(JNIEnv *env, jclass cls, const char *name, int progress)
{
	if ((*env)->ExceptionCheck(env)) return;
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, progress < 0 ? "()V" : "(I)V");
	if (m) (*env)->CallStaticVoidMethod(env, cls, m, progress);
}

/* seconds of the "HH:MM:SS.xx" after key in line, or -1 */
static double seconds(const char *line, const char *key)
{
	const char *p = strstr(line, key);
	int h, m;
	double s;
	return p && sscanf(p + strlen(key), "%d:%d:%lf", &h, &m, &s) == 3 ? h * 3600 + m * 60 + s : -1;
}

JNIEXPORT jint JNICALL Java_com_valvivo_ffmpeg_FfmpegUtils_ffmpegcore(JNIEnv *env, jclass cls, jint argc, jobjectArray argv)
{
	int n = (*env)->GetArrayLength(env, argv), fd[2], status = -1, last = -1, len = 0, i;
	char **args = calloc(n + 3, sizeof(char *)), buf[4096], *p, *end;
	double t;
	ssize_t r;
	args[0] = "ffmpeg";
	args[1] = "-y";
	args[2] = "-nostdin";
	for (i = 1; i < n && i < argc; i++) {
		jstring s = (*env)->GetObjectArrayElement(env, argv, i);
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		args[i + 2] = strdup(c);
		(*env)->ReleaseStringUTFChars(env, s, c);
		(*env)->DeleteLocalRef(env, s);
	}
	cancelled = 0;
	pid_t pid = pipe2(fd, O_CLOEXEC) ? -1 : fork();
	if (pid == 0) {
		dup2(fd[1], 2);
		execvp(args[0], args);
		_exit(127);
	}
	if (pid > 0) {
		child = pid;
		close(fd[1]);
		/* ffmpeg ends its progress lines with '\r', the others with '\n' */
		while ((r = read(fd[0], buf + len, sizeof(buf) - 1 - len)) > 0 || (r < 0 && errno == EINTR)) {
			len += r > 0 ? r : 0;
			buf[len] = 0;
			for (p = buf; (end = strpbrk(p, "\r\n")); p = end + 1) {
				*end = 0;
				/* progress is the whole seconds transcoded so far: the receiver divides them by the video's duration */
				if ((t = seconds(p, "time=")) >= 0 && (int) t != last) callback(env, cls, "updateProgress", last = (int) t);
			}
			len = p == buf && len == sizeof(buf) - 1 ? 0 : len - (p - buf);
			memmove(buf, p, len);
		}
		close(fd[0]);
		while (waitpid(pid, &status, 0) < 0 && errno == EINTR);
		child = 0;
	}
	for (i = 3; i < n + 2; i++) free(args[i]);
	free(args);
	if (cancelled) callback(env, cls, "transcodeCancel", -1);
	else if (pid > 0 && WIFEXITED(status) && WEXITSTATUS(status) == 0) callback(env, cls, "transcodeSuccess", -1);
	else callback(env, cls, "transcodeFailed", -1);
	return pid > 0 && WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

JNIEXPORT jint JNICALL Java_com_valvivo_ffmpeg_FfmpegUtils_cancellTranscode(JNIEnv *env, jclass cls)
{
	pid_t pid = child;
	cancelled = 1;
	return pid > 0 ? kill(pid, SIGKILL) : -1;
}
