/*
 * Decides whether this process may run by taking an operating-system file lock on a given lock
 * file, after first probing fixed alternative lock file paths under AppData and the user home; an
 * existing one that is held elsewhere or cannot be opened blocks the start. With lock data, only
 * the single byte just past the data's length is locked and the data is written at the file start;
 * without it the whole file is locked. Once the main lock is held, a legacy install found by
 * directory checks triggers the same locking on legacy lock file paths, and their files are kept
 * open in a list so those locks persist. isAllowedToRun only reports the result fixed in the
 * constructor.
 */
package us.quadenia.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

/**
 * This class could be used by applications to handle multiple instances of themselves.
 * It works by locking the file, and the data of the file are useful both as content and because
 * they are used to lock only a portion of the file, such that the same process can lock more than
 * once the same file without having any problem for access to the data. Another process that tries
 * to lock the same file of course will fail.
 */
public class FileMultipleAppInstancesManager {

    /**
     * Passes no data, so the whole file is locked and nothing is written to it.
     */
    public FileMultipleAppInstancesManager(String lockFilename) {
        this(lockFilename, null);
    }

    public FileMultipleAppInstancesManager(String lockFilename, String lockFileData) {
        System.out.println("MultipleAppInstancesManager: starting up");
        System.out.println("MultipleAppInstancesManager: trying to lock the file [" + lockFilename + "]");
        
        // Runs before this instance takes its own lock, so a held alternative file stops startup
        // without creating or locking the main file.
        if (!checkAlternativeLockFiles(lockFilename)) {
            _isAllowed = false;
            System.out.println("MultipleAppInstancesManager: an alternative lock file was locked by another running version of CmapTools. Application is not allowed to run.");
            return;
        }
        
        try {
            // Mode "rw" creates the file if it does not exist.
            RandomAccessFile raf = new RandomAccessFile(lockFilename,"rw");
            FileLock lock = null;
            if(lockFileData == null) {
                lock = raf.getChannel().tryLock();
            }
            else {
                // The region starts at the data's byte length and is one byte long. Example: data
                // "abc" is 3 bytes, so only offset 3 is locked and bytes 0 to 2 stay readable by
                // other processes. The same getBytes call is used for the length and the write, so
                // both use the default charset.
                lock = raf.getChannel().tryLock((long)lockFileData.getBytes().length, (long)1, false);
            }
            if (lock != null) {
                _isAllowed = true;
                // _isAllowed is already true here, so if the write below fails, the IOException
                // branch still lets the application run.
                _lockFile = raf;
                System.out.println("MultipleAppInstancesManager: acquired the lock on the file. Application is allowed to run.");
                if(lockFileData!=null)
                    raf.write(lockFileData.getBytes());
                
                // Legacy clone locks are attempted only after this instance holds its own lock.
                if (isLegacyVersionInstalled()) {
                    System.out.println("MultipleAppInstancesManager: legacy version detected. Acquiring legacy lock clone.");
                    acquireLegacyLockClones(lockFilename, lockFileData);
                }
            }
            else {
                _isAllowed = false;
                System.out.println("MultipleAppInstancesManager: could not acquire the lock on the file. Application is not allowed to run.");
            }
        }
        catch(java.io.IOException ioex) {
            //if there is any I/O problem at this point, we allow the user to run the app.
            _isAllowed = true;
            System.out.println("MultipleAppInstancesmanager: there was an IOException trying to acquire the lock. Will allow the application to run anyways.");
            ioex.printStackTrace();
        }
        catch(Exception ex) {
            // Other exceptions, such as OverlappingFileLockException when this JVM already holds
            // an overlapping lock on the file, forbid running.
            _isAllowed = false;
            System.out.println("MultipleAppInstancesManager: could not acquire the lock on the file. Application is not allowed to run.");
            ex.printStackTrace();
        }
    }


    /**
     * Returns the value set in the constructor; it is false unless a lock was acquired or an
     * IOException occurred.
     */
    public boolean isAllowedToRun() {
        return this._isAllowed;
    }

    /**
     * Returns true at the first existing path among home directory markers, AppData folders, fixed
     * Unix-style paths, Program Files folders, a drive-root folder and a macOS application bundle.
     * All paths are checked whatever the operating system, and any exception yields false. It
     * reads no lock state, so it can be called statically.
     */
    public static boolean isLegacyVersionInstalled() {
        try {
            String userHome = System.getProperty("user.home", "");
            String appData = System.getenv("APPDATA");
            String localAppData = System.getenv("LOCALAPPDATA");
            String programFiles = System.getenv("ProgramFiles");
            String programFilesX86 = System.getenv("ProgramFiles(x86)");

            // Check specific user home directories signatures
            if (!userHome.isEmpty()) {
                if (new File(userHome, ".cmaptools").exists()) return true;
                if (new File(userHome, ".cmaptools.lock").exists()) return true;
            }

            // 1. Scrigno specifico delle versioni Legacy negli AppData
            if (localAppData != null && !localAppData.isEmpty()) {
                if (new File(localAppData, "CmapTools").exists()) return true;
            }
            if (appData != null && !appData.isEmpty()) {
                if (new File(appData, "CmapTools").exists()) return true;
            }

            // 2. Scrigno Linux
            String[] linuxPaths = {"/opt/CmapTools", "/opt/cmaptools", "/usr/bin/CmapTools", "/usr/local/bin/CmapTools"};
            for (String path : linuxPaths) {
                if (new File(path).exists()) return true;
            }

            // 3. Scrigno Windows "Tutti gli utenti / Intera Macchina"
            if (programFiles != null && !programFiles.isEmpty()) {
                if (new File(programFiles, "CmapTools").exists()) return true;
            }
            if (programFilesX86 != null && !programFilesX86.isEmpty()) {
                if (new File(programFilesX86, "CmapTools").exists()) return true;
            }

            // 4. Radice del drive Windows
            if (new File("C:\\CmapTools").exists()) return true;

            // 5. macOS
            if (new File("/Applications/CmapTools.app").exists()) return true;

            return false;
        } catch (Exception e) {
            System.out.println("FileMultipleAppInstancesManager.isLegacyVersionInstalled error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Holds the open file behind each acquired legacy clone lock so its channel, and therefore its
     * lock, stays open while this object is referenced.
     */
    private final List<RandomAccessFile> _legacyLockHolders = new ArrayList<>();

    /**
     * Locks each candidate legacy lock file with the same region rule as the main lock and writes
     * the same data, so a legacy instance probing those files sees them as held.
     */
    private void acquireLegacyLockClones(String currentLockFilename, String lockFileData) {
        try {
            String userHome = System.getProperty("user.home", "");
            String appData = System.getenv("APPDATA");
            String localAppData = System.getenv("LOCALAPPDATA");

            List<File> legacyCandidates = new ArrayList<>();

            // 1. Scrigno AppData Locale e Standard
            if (localAppData != null && !localAppData.isEmpty()) {
                legacyCandidates.add(new File(localAppData + File.separator + "CmapTools" + File.separator + ".cmaptools.lock"));
            }
            if (appData != null && !appData.isEmpty()) {
                legacyCandidates.add(new File(appData + File.separator + "CmapTools" + File.separator + ".cmaptools.lock"));
            }
            if (!userHome.isEmpty()) {
                legacyCandidates.add(new File(userHome + File.separator + ".cmaptools" + File.separator + ".cmaptools.lock"));
                legacyCandidates.add(new File(userHome + File.separator + ".cmaptools.lock"));
            }

            // If canonicalizing the main path fails, the outer catch prints the trace and no clone
            // locks are attempted.
            File currentFile = new File(currentLockFilename).getCanonicalFile();

            for (File candidate : legacyCandidates) {
                try {
                    // Canonical comparison skips the file this instance already locked, which
                    // would otherwise throw OverlappingFileLockException.
                    if (candidate.getCanonicalFile().equals(currentFile)) {
                        continue; // Ignora il file gia' bloccato da questa istanza
                    }
                    
                    if (!candidate.getParentFile().exists()) {
                        // Creates the missing folder so the lock file can be created in it.
                        candidate.getParentFile().mkdirs();
                    }

                    RandomAccessFile raf = new RandomAccessFile(candidate, "rw");
                    FileLock altLock = null;
                    if (lockFileData == null) {
                        altLock = raf.getChannel().tryLock();
                    } else {
                        altLock = raf.getChannel().tryLock((long) lockFileData.getBytes().length, (long) 1, false);
                    }

                    // A null lock means another process holds that region; the candidate is then
                    // not added to the list.
                    if (altLock != null) {
                        System.out.println("MultipleAppInstancesManager: successfully acquired legacy lock clone on [" + candidate.getAbsolutePath() + "]");
                        if (lockFileData != null) {
                            raf.write(lockFileData.getBytes());
                        }
                        // Mantiene traccia del blocco per cui non viene rilasciato nel Garbage Collector!
                        _legacyLockHolders.add(raf);
                    }
                } catch (Exception e) {
                    // Ignora errori sui singoli file legacy
                    System.out.println("MultipleAppInstancesManager: Notice - Could not lock legacy file [" + candidate.getAbsolutePath() + "]: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            // Failures here are only printed and do not change _isAllowed.
            e.printStackTrace();
        }
    }

    /**
     * Returns false as soon as an existing alternative lock file cannot be locked or opened;
     * returns true when none exist, all can be locked, or building the candidate list fails.
     */
    private boolean checkAlternativeLockFiles(String currentLockFilename) {
        try {
            String userHome = System.getProperty("user.home", "");
            String appData = System.getenv("APPDATA");
            String localAppData = System.getenv("LOCALAPPDATA");

            List<File> candidates = new ArrayList<>();
            
            if (localAppData != null && !localAppData.isEmpty()) {
                candidates.add(new File(localAppData + File.separator + "CmapTools" + File.separator + ".cmaptools.lock"));
                candidates.add(new File(localAppData + File.separator + "IHMC CmapTools" + File.separator + ".cmaptools.lock"));
            }
            if (appData != null && !appData.isEmpty()) {
                candidates.add(new File(appData + File.separator + "CmapTools" + File.separator + ".cmaptools.lock"));
                candidates.add(new File(appData + File.separator + "IHMC CmapTools" + File.separator + ".cmaptools.lock"));
            }
            // Both home-based candidates are added even when user.home is empty.
            candidates.add(new File(userHome + File.separator + ".cmaptools" + File.separator + ".cmaptools.lock"));
            candidates.add(new File(userHome + File.separator + ".cmaptools.lock"));

            File currentFile = new File(currentLockFilename).getCanonicalFile();

            for (File candidate : candidates) {
                // Only existing files are probed, so absent paths never block and the probe does
                // not create files.
                if (candidate.exists()) {
                    try {
                        // If canonicalization fails, the comparison is skipped and the file is
                        // probed anyway.
                        if (candidate.getCanonicalFile().equals(currentFile)) {
                            continue;
                        }
                    } catch (Exception ignored) {}
                    
                    try {
                        try (RandomAccessFile raf = new RandomAccessFile(candidate, "rw")) {
                            // A whole-file tryLock returns null when another process holds any
                            // region, including the one-byte region used with lock data.
                            FileLock altLock = raf.getChannel().tryLock();
                            if (altLock == null) {
                                System.out.println("MultipleAppInstancesManager: Alternative lock file [" + candidate.getAbsolutePath() + "] is locked by another running instance!");
                                return false; // Another running version is detected (legacy version!)
                            }
                            // The probe lock is released and try-with-resources closes the file,
                            // so nothing stays held after the check.
                            altLock.release();
                        }
                    } catch (Exception e) {
                        System.out.println("MultipleAppInstancesManager: Could not lock alternative file [" + candidate.getAbsolutePath() + "], assuming instance is running.");
                        // Any failure opening or locking, including an overlapping lock already
                        // held in this JVM, is treated as another running instance.
                        return false; // If we cannot open/lock it, we assume the other process is running
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures outside the per-file probes allow running.
            return true;
        }
    }

    
    
    /**
     * Stays false when the constructor returns early after a held alternative lock file.
     */
    private boolean _isAllowed = false;

    /**
     * Keeps the main lock file referenced so its channel, and the lock on it, stay open.
     */
    private RandomAccessFile _lockFile = null;
}
