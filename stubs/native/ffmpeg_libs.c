/* Stand-in for the FFmpeg 2.x libraries (libavutil-54 ... libavdevice-56): it only lets System.loadLibrary find those names; the real work is done by Debian's ffmpeg program, run by libsfftranscoder. */
int valvivo_ffmpeg_stand_in;
