/*
 * Defines the logging interface with six severity levels, keeps one process-wide current handler,
 * and sets up the shared output stream that handlers write to. getLogHandler returns whatever
 * setLogHandler stored, or lazily creates a NoLogHandler if none was stored. init(true) makes sure
 * a logs directory exists, rotates and prunes older debug logs, and opens logs/debug.log for
 * appending. Any failure along the way leaves output on System.out. init should run before a
 * handler writes to the stream.
 */
package core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * responsible for controlling log input and output
 */
public abstract class LogHandler
{
	/** These constants are used to denote the severity of the log message.*/
	public static final int L_SevereError=1;
	/** These constants are used to denote the severity of the log message.*/
	public static final int L_Error=2;
	/** These constants are used to denote the severity of the log message.*/
	public static final int L_Warning=3;
	/** These constants are used to denote the severity of the log message.*/
	public static final int L_LowDetailLog=4;
	/** These constants are used to denote the severity of the log message.*/
	public static final int L_MediumDetailLog=5;
	/** These constants are used to denote the severity of the log message.*/
	public static final int L_HighDetailLog=6;
	
	/** Log a message.*/
	public abstract void log(String src, String msg, int logLevel);
	public abstract void logln(String src, String msg, int logLevel);
	
	public abstract void disableScreenOutput();
	public abstract void enableScreenOutput();

	public abstract void disableFileOutput();
	public abstract void enableFileOutput();
	public abstract void flush();
	
	
	/**
	 * Null until setLogHandler or the first getLogHandler call; setLogHandler(null) makes the next
	 * getLogHandler install a fresh NoLogHandler.
	 */
	private static LogHandler _lh=null;
	
	public static void setLogHandler(LogHandler logHandler)
	{
		_lh=logHandler;
	}

	public static LogHandler getLogHandler()
	{
		if(_lh==null)
			_lh=new NoLogHandler();
		return _lh;
	}
	
	/**
	 * Shared by all handlers; null until init runs, then either System.out or the opened log file.
	 */
	protected static OutputStream _os;

	/** maximum size of an output file (bytes) */
	private static final int MAX_FILE_SIZE=1024*1024;
	private static final String LOGFILE_BASENAME="debug";
  
	/**
	 * The maximum Total amount of debug logs (in bytes) that you are
	 * allowing to exist in the LOG_DIR directory.
	 */
	private static final int MAX_ALLOWED_LOG_BYTES=(int)(5*1024*1024);

  	private static final int MIN_LOG_FILES=5;
	private static final int MAX_LOG_FILES=20;
 	private static final String LOG_DIR="logs";
  
	/**
	 * Left-pads with zeros up to numDigits; intToString(7,3) gives "007", while a longer value
	 * such as 1234 comes back unchanged.
	 */
	private static String intToString(int i, int numDigits)
	{
		String str=Integer.toString(i);
		while(str.length()<numDigits)
			str="0"+str;
		return str;
	}
  
	private static final String LOG_DIR_PREFIX=LOG_DIR+System.getProperty("file.separator");
  
	/**
	 * Shifts numbered backups up one slot, then prunes by total size. Counting i down from 19 to
	 * 0, it deletes basename plus i padded to three digits, then renames the next-lower file into
	 * that name; at i=0 the live file becomes basename000.log. Working downward means no rename
	 * overwrites a file that has not yet been moved.
	 */
	private static boolean rotateFile(String filename, String basename) {
		String f2Name, f1Name;
		File f2,f1;
		for(int i=MAX_LOG_FILES-1; i>=0; i--) {
			boolean warningAlreadyPrinted=false;
			f2Name=LOG_DIR_PREFIX+basename+intToString(i, 3)+".log";
			f2=new File(f2Name);
			if(i>0) {
				f1Name=LOG_DIR_PREFIX+basename+intToString(i-1, 3)+".log";
			} else {
				f1Name=LOG_DIR_PREFIX+filename;
			}
			f1=new File(f1Name);
			try {
				if(f2.exists()) 
					f2.delete();
				} catch(Exception e) {
					if(!warningAlreadyPrinted) {
						System.out.println("Warning: Could not delete backup log file "+f2Name);
						System.out.println("Check your permissions.");
						e.printStackTrace();
						warningAlreadyPrinted=true;
				}
			}
			try {
				f1.renameTo(f2);
			} catch(Exception e) {
				System.out.println("Failed to rename "+f1Name+" to "+f2Name);
			}
		}
    
		File dir=new File(LOG_DIR);
		String[] ignoreList=new String[1];
		ignoreList[0]=new String(filename);
		DebugLogFilter fileFilter=new DebugLogFilter(basename, ignoreList);
		// Lists the matching files except the live filename and sorts them with the filter's name
		// comparer.
		String[] filenames=dir.list(fileFilter);
		Comparer compareMethod=fileFilter.getCompareByName();
		quicksort(compareMethod, filenames);
	  
		int nfiles=filenames.length;

		File[] files=new File[nfiles];
		long totalSize=0;

		for(int i=0; i<nfiles; i++) {
			files[i]=new File(dir, filenames[i]);
			totalSize+=files[i].length();
		}
		// Deletes from the end of the sorted list while more than MIN_LOG_FILES remain and the
		// total exceeds MAX_ALLOWED_LOG_BYTES. For example, eight files totalling 6 MiB lose the
		// last one; if that file held 1 MiB, the total is exactly 5 MiB, which no longer exceeds
		// the limit, so the rest are kept.
		for(int i=files.length-1; i>=0; i--) {
			if(nfiles>MIN_LOG_FILES) {
				if(totalSize>MAX_ALLOWED_LOG_BYTES) {
					try {
						totalSize-=files[i].length();
						files[i].delete();
					} catch(Exception e) {
						System.out.println("Warning: Could not delete old log file "+filenames[i]);
					}
					nfiles--;
				}
			} else {
				break;
			}
		}
		filenames=dir.list(fileFilter);
		quicksort(compareMethod, filenames);
		nfiles=filenames.length;
		return true;
	}
  
	public static void init(boolean redirectOutput) {
		// Set first so that every early return below leaves logging on the console.
		_os=System.out;

		if(redirectOutput) {
			File f=new File(LOG_DIR);
			// A plain file named logs would block mkdir, so it is removed first.
			if(f.exists()&& (!f.isDirectory())) {
				try {
					f.delete();
				} catch(Exception e) {
					System.out.println("I wanted to create a directory called \""+LOG_DIR+
			                 "\", but a file bythat "+
			                 "name already exists and I cannot delete it. The stack trace follows:");
					e.printStackTrace();
					return;
				}
			}
      
			if(!f.exists()) {
				try {
					f.mkdir();
				} catch(Exception e) {
					System.out.println("I could not create the logs directory. The stack trace follows:");
					e.printStackTrace();
					return;
				}
				if(!f.exists()) {
					System.out.println("I could not create the logs directory, and I don't"+
						   		" know why.");
					return;
				}
			}
      
			String logFilename="debug.log";
			rotateFile(logFilename, LOGFILE_BASENAME);

			try {
				// Opened in append mode; after rotation debug.log has normally been renamed away,
				// so this usually starts a new file.
				_os=new FileOutputStream(LOG_DIR_PREFIX+logFilename,true);
			} catch(Exception e) {
				System.err.println("Error: Unable to open log file "+LOG_DIR_PREFIX+logFilename);
				_os=System.out;
			}
		}
	}
    
	public static OutputStream getOutputStream() {
		return _os;
	}

	private	static int doCompare(Object o1, Object o2) {
		if((o1 instanceof String) && (o2 instanceof String)) {
			String s1=(String)o1, s2=(String)o2;
			return s1.compareTo(s2);
		}
		throw new Error("Unsupported types");
	}
	private static void swap(Object[] arr, int i, int j) {
		Object tmp=arr[i];
		arr[i]=arr[j];
		arr[j]=tmp;
	}
	
	/**
	 * Sorts arr[left..right] in place. The middle element is swapped to left as the pivot, and
	 * smaller elements are gathered just after it. The pivot then moves to index last, and each
	 * side is sorted recursively. Ranges of zero or one element return at once, so an empty array
	 * (right = -1) is left untouched.
	 */
	private static void quicksort(Comparer c, Object[] arr, int left, int right) {
		int last, i;
		if(left>=right) return;
		swap(arr, left, (left+right)/2);
		last=left;
		for(i=left+1; i<=right; i++) {
			if(c.doCompare(arr[i], arr[left])<0) {
				last++;
				swap(arr, last, i);
			}
		}
		swap(arr, left, last);
		quicksort(c, arr, left, last-1);
		quicksort(c, arr, last+1, right);
	}

	private static void quicksort(Comparer c, Object[] arr) {
		quicksort(c, arr, 0, arr.length-1);
	}  
}
