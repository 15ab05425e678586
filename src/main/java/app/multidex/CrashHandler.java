/*
 * Installs an app-wide crash hook by inserting a CrashThreadGroup directly under the topmost
 * thread group and moving the former child groups beneath it, using reflection on ThreadGroup's
 * "parent" and "groups" fields in either their List form or their array-plus-"ngroups" form.
 * handleUncaught then decorates the throwable with build and thread details, writes a crash log,
 * launches a configured crash activity and finally hands off to the delegate handler. The helpers
 * read the installer stored by install without a null check, so install must run before any crash
 * is handled.
 */
package app.multidex;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class CrashHandler {
    /**
     * Set by install and read by the helpers below; a crash handled before install runs would hit
     * a null installer.
     */
    private static final AtomicReference<MultiDexInstaller> currentInstaller = new AtomicReference<>(null);

    /**
     * Any failure, such as a missing ThreadGroup field, is rethrown as RuntimeException with the
     * cause attached.
     */
    public static void install(MultiDexInstaller installer) {
        currentInstaller.set(installer);
        try {
            Field threadGroupParentField = ReflectUtils.findField(ThreadGroup.class, "parent");
            Field threadGroupChildrenField = ReflectUtils.findField(ThreadGroup.class, "groups");
            threadGroupParentField.setAccessible(true);
            threadGroupChildrenField.setAccessible(true);
            // Starts from the main thread's group and climbs parent links until it reaches the
            // group with no parent, the root of the hierarchy.
            ThreadGroup currentThreadGroup = Looper.getMainLooper().getThread().getThreadGroup();
            ThreadGroup parentGroup;
            while ((parentGroup = currentThreadGroup.getParent()) != null) {
                currentThreadGroup = parentGroup;
            }
            // The declared type of "groups" selects the layout: a List of children, or otherwise
            // an array whose live length is kept in the separate "ngroups" counter.
            boolean isListGroups = List.class.isAssignableFrom(threadGroupChildrenField.getType());
            if (isListGroups) {
                CrashThreadGroup crashThreadGroup = new CrashThreadGroup(currentThreadGroup);
                List<ThreadGroup> childThreadGroups = (List) threadGroupChildrenField.get(currentThreadGroup);
                // Holding the live list's monitor during the swap excludes other code that
                // synchronizes on the same list.
                synchronized (childThreadGroups) {
                    List<ThreadGroup> copyChildThreadGroups = new ArrayList<>(childThreadGroups);
                    // The snapshot drops the new group, so it is never listed among its own
                    // children.
                    copyChildThreadGroups.remove(crashThreadGroup);
                    threadGroupChildrenField.set(crashThreadGroup, copyChildThreadGroups);
                    // The root's own list object is reused and left holding only the new group,
                    // while the snapshot becomes the new group's child list.
                    childThreadGroups.clear();
                    childThreadGroups.add(crashThreadGroup);
                    threadGroupChildrenField.set(currentThreadGroup, childThreadGroups);

                    // Each moved group now names the new group as its parent, so a walk up the
                    // parent chain from any of them passes through it, which is the path
                    // ThreadGroup uses to forward uncaught exceptions it does not handle itself.
                    for (ThreadGroup group : copyChildThreadGroups) {
                        threadGroupParentField.set(group, crashThreadGroup);
                    }
                }
            } else {
                Field threadGroupNumField = ReflectUtils.findField(ThreadGroup.class, "ngroups");
                reparentThreadGroups(currentThreadGroup, threadGroupChildrenField,
                        threadGroupNumField, threadGroupParentField);
            }
        } catch (Throwable e) {
            throw new RuntimeException("Crash init failed.", e);
        }
    }

    /**
     * Order matters: the throwable is decorated first so both the log file and the delegate see
     * the extra build and thread details, and the log is written before the activity starts so its
     * path can travel in the intent. A null ex still yields a synthetic Throwable rather than
     * failing.
     */
    static void handleUncaught(
            Thread.UncaughtExceptionHandler delegate, Thread thread, Throwable ex) {
        Throwable thr = decorateThrowable(thread, ex);
        File logFile = writeCrashLog(thread, thr);
        startCrashActivity(logFile);
        delegate.uncaughtException(thread, thr);
    }

    /**
     * Array-layout version of the swap: the root is locked, then the new group, and only the first
     * "ngroups" slots are read, skipping nulls and the new group itself.
     */
    private static void reparentThreadGroups(
            ThreadGroup root,
            Field threadGroupChildrenField,
            Field threadGroupNumField,
            Field threadGroupParentField)
            throws IllegalAccessException {
        CrashThreadGroup crashThreadGroup = new CrashThreadGroup(root);
        synchronized (root) {
            synchronized (crashThreadGroup) {
                ThreadGroup[] childGroups = (ThreadGroup[]) threadGroupChildrenField.get(root);
                int groupNum = threadGroupNumField.getInt(root);
                int num = 0;
                ThreadGroup[] array = null;
                if (childGroups != null) {
                    List<ThreadGroup> threadGroups = new ArrayList<ThreadGroup>(childGroups.length);
                    for (int i = 0; i < groupNum; i++) {
                        ThreadGroup childGroup = childGroups[i];
                        if (childGroup != null && childGroup != crashThreadGroup) {
                            threadGroups.add(childGroup);
                        }
                    }
                    num = threadGroups.size();
                    if (num > 0) {
                        array = threadGroups.toArray(new ThreadGroup[num]);
                    }
                }
                // The root is left with a one-element array and a count of 1. For example, 3 live
                // children give the new group their array and a count of 3.
                threadGroupChildrenField.set(root, new ThreadGroup[]{crashThreadGroup});
                // With no live children, the new group's own array and count are left as
                // constructed.
                if (array != null) {
                    for (ThreadGroup g : array) {
                        threadGroupParentField.set(g, crashThreadGroup);
                    }
                    threadGroupChildrenField.set(crashThreadGroup, array);
                    threadGroupNumField.setInt(crashThreadGroup, num);
                }
                threadGroupNumField.setInt(root, 1);
            }
        }
    }


    /**
     * Tries three ways to attach the extra info, in order: rewrite detailMessage, then rewrite the
     * first stack frame's file name, then replace that frame in the throwable's own stack array;
     * if all fail, the throwable is wrapped in a ThreadException. Apart from a null ex, only the
     * wrapping path returns a new object.
     */
    private static Throwable decorateThrowable(@Nullable Thread thread, Throwable ex) {
        Throwable rv;
        if (ex == null) {
            rv = new Throwable("Unknown Exception: " + buildExtraInfo(thread));
        } else {
            rv = ex;
            try {
                Field detailMessageField = Throwable.class.getDeclaredField("detailMessage");
                detailMessageField.setAccessible(true);
                String detailMessage = (String) detailMessageField.get(ex);
                // For an IllegalStateException with message "boom" this yields "boom", a newline,
                // the EXTRA:: text, a newline and "java.lang.IllegalStateException: boom"; a null
                // message shows as "null".
                detailMessageField.set(ex, detailMessage + "\n" + buildExtraInfo(thread)
                        + "\n" + ex.getClass().getName() + ": " + detailMessage);
            } catch (Throwable ignored1) {
                // getOurStackTrace and then the "stackTrace" field are tried because they give the
                // array the throwable itself holds, while getStackTrace returns a copy.
                StackTraceElement[] stackTraceElements = null;
                try {
                    Method m = Throwable.class.getDeclaredMethod("getOurStackTrace");
                    m.setAccessible(true);
                    stackTraceElements = (StackTraceElement[]) m.invoke(ex);
                } catch (Throwable ignored2) {
                }

                StackTraceElement[] oldStackTrace = ex.getStackTrace();
                if (stackTraceElements == null) {
                    try {
                        Field stackTraceField = Throwable.class.getDeclaredField("stackTrace");
                        stackTraceField.setAccessible(true);
                        stackTraceElements = (StackTraceElement[]) stackTraceField.get(ex);
                    } catch (Throwable ignored2) {
                    }
                }
                // Only the internal array lets the first frame be replaced in place
                boolean isOurStackTrace = stackTraceElements != null;
                if (isOurStackTrace) {
                    oldStackTrace = stackTraceElements;
                }
                if (oldStackTrace != null && oldStackTrace.length > 0) {
                    StackTraceElement firstElement = oldStackTrace[0];
                    if (firstElement != null) {
                        try {
                            Field fileNameField = StackTraceElement.class.getDeclaredField("fileName");
                            fileNameField.setAccessible(true);
                            // A frame from "Foo.java" becomes "Foo.java EXTRA::{...}", and one
                            // with no file name becomes "Unknown Source EXTRA::{...}".
                            String fileName = firstElement.getFileName();
                            if (TextUtils.isEmpty(fileName)) {
                                fileName = "Unknown Source";
                            }
                            fileName = fileName + " " + buildExtraInfo(thread);
                            fileNameField.set(firstElement, fileName);
                            return ex;
                        } catch (Throwable ignored2) {
                        }
                    }
                    // Reached when the frame is null or its fileName field can't be written; a new
                    // frame keeping the class, method and line number replaces slot 0 of the held
                    // array, which only works because that array is the throwable's own.
                    if (isOurStackTrace) {
                        if (firstElement == null) {
                            oldStackTrace[0] = new StackTraceElement("unknown",
                                    "unknown", "Unknown Source: " + buildExtraInfo(thread), 0);
                        } else {
                            String fileNameStr = firstElement.getFileName();
                            if (TextUtils.isEmpty(fileNameStr)) {
                                fileNameStr = "Unknown Source";
                            }
                            fileNameStr = fileNameStr + " " + buildExtraInfo(thread);
                            oldStackTrace[0] = new StackTraceElement(firstElement.getClassName()
                                    , firstElement.getMethodName(), fileNameStr, firstElement.getLineNumber());
                        }
                        return ex;
                    }
                }
                // No writable message or stack array was found, so the original is wrapped
                // instead.
                rv = new ThreadException(thread, ex);
            }
        }
        return rv;
    }


    /**
     * Builds "EXTRA::" followed by a JSON object of build fields under the short keys shown, plus
     * "tid" and "tn" when a thread is given; if any put throws, the whole result falls back to
     * "EXTRA::{}".
     */
    static String buildExtraInfo(@Nullable Thread thread) {
        MultiDexInstaller installer = currentInstaller.get();
        BuildInfo build = installer.buildInfo;
        JSONObject jsObj = new JSONObject();
        String extra = "EXTRA::{}";
        try {
            jsObj.put("pn", build.packageName);
            jsObj.put("vc", build.versionCode);
            jsObj.put("vn", build.versionName);
            jsObj.put("bts", build.buildTime.text);
            jsObj.put("rv", build.revision);
            jsObj.put("pid", build.pid);

            if (thread != null) {
                jsObj.put("tid", thread.getId());
                jsObj.put("tn", thread.getName());
            }
            extra = "EXTRA::" + jsObj.toString();
        } catch (Exception ignored) {
        }
        return extra;
    }

    /**
     * Returns the written file, or null when no file could be created or writing threw
     * IOException; the writer autoflushes on println and is flushed and closed in the finally
     * block.
     */
    private static File writeCrashLog(Thread thread, Throwable th) {
        File crashLogFile = createCrashLogFile();
        if (crashLogFile == null) {
            return null;
        }
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileWriter(crashLogFile), true);
            MultiDexInstaller installer = currentInstaller.get();
            BuildInfo build = installer.buildInfo;

            KeyValueWriter kv = new KeyValueWriter(pw);
            kv.write("build.package_name", build.packageName);
            kv.write("build.package_code", build.packageCode);
            kv.write("build.version.code", build.versionCode);
            kv.write("build.version.name", build.versionName);
            kv.write("build.timestamp.milliseconds", build.buildTime.stamp);
            kv.writeKey("build.timestamp");
            // The buildTime object itself is printed after the key, so its toString supplies this
            // value.
            kv.writer.println(build.buildTime);
            kv.write("build.package_id", build.pid);
            kv.write("build.revision", build.revision);

            kv.write("crash.timestamp", FileUtils.currentTimestamp());
            kv.write("crash.thread.id", thread.getId());
            kv.write("crash.thread.name", thread.getName());
            // These one-argument writes name keys only, with no value passed from here.
            kv.write("ro.product.board");
            kv.write("ro.bootloader");
            kv.write("ro.product.brand");
            kv.write("ro.product.cpu.abi");
            kv.write("ro.product.cpu.abi2");
            kv.write("ro.product.device");
            kv.write("ro.build.display.id");
            kv.write("ro.build.fingerprint");
            kv.write("ro.hardware");
            kv.write("ro.build.host");
            kv.write("ro.build.id");
            kv.write("ro.product.manufacturer");
            kv.write("ro.product.model");
            kv.write("ro.product.name");
            kv.write("gsm.version.baseband");
            kv.write("ro.build.tags");
            kv.write("ro.build.type");
            kv.write("ro.build.user");
            kv.write("ro.build.version.codename");
            kv.write("ro.build.version.incremental");
            kv.write("ro.build.version.release");
            kv.write("ro.build.version.sdk");
            // Two blank lines separate the key-value header from the stack trace.
            pw.println();
            pw.println();
            FileUtils.printStackTrace(th, pw);

        } catch (IOException ignored) {
            return null;
        } finally {
            FileUtils.flushQuietly(pw);
            FileUtils.closeQuietly(pw);
        }
        return crashLogFile;
    }


    /**
     * Prefers the external directory and falls back to the internal one, but only when the storage
     * locator has an application; the file goes in a "crashes" subdirectory, named by timestamp
     * with ".log". Null is returned if no directory is usable, the name already exists, or
     * creation throws.
     */
    private static File createCrashLogFile() {
        MultiDexInstaller installer = currentInstaller.get();
        File dir = null;
        StorageLocator sl = installer.storage;
        if (sl.application != null) {
            dir = sl.getExternalDir();
            if (dir == null) {
                dir = sl.getInternalDir();
            }
        }
        if (dir != null) {
            File logDir = new File(dir, "crashes");
            if (StorageLocator.isUsableDir(logDir)) {
                File crashLogFile = new File(logDir, FileUtils.timestampName() + ".log");
                try {
                    if (crashLogFile.createNewFile()) {
                        return crashLogFile;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Launches the configured crash activity only when a class name is set and that class loads;
     * FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity, starts
     * it. Returns true only if startActivity did not throw.
     */
    private static boolean startCrashActivity(File crashLogFile) {
        boolean rv = false;
        MultiDexInstaller installer = currentInstaller.get();
        String className = installer.config.crashActivity;
        if (!TextUtils.isEmpty(className)) {
            Class<?> cls = ReflectUtils.forName(className);
            if (cls != null) {
                Context context = installer.application;
                Intent intent = new Intent(context, cls);
                intent.putExtra("has_crashed", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (crashLogFile != null) {
                    intent.putExtra("current_crash_log_file", crashLogFile.getAbsolutePath());
                }
                intent.putExtra("crash_process_id", android.os.Process.myPid());
                try {
                    context.startActivity(intent);
                    rv = true;
                } catch (Exception ignored) {

                }
            }
        }
        return rv;
    }
}
