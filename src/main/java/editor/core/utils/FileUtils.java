/*
 * initialize has an empty body, so it can be called at any time and any number of times.
 */
package editor.core.utils;

/**
 * Storage set-up of the editors. The folders they read (files/bg for downloaded backgrounds, /f/
 * for frames, /s/ for stickers) are created by whoever writes into them, so there is nothing to
 * prepare before the lists are read.
 */
public class FileUtils {

    public static void initialize() {
    }
}
