/*
 * Runs as a monitoring thread that loops until its sleep is interrupted. Each pass prints to
 * standard output the thread count, the runtime's free and total memory, any enumerated threads
 * that are not alive, a numbered thread list and the elapsed running time. The pause between
 * reports grows with uptime, so reports come quickly at first and rarely later.
 */
package core.util;

public class MemoryConsumedLog extends Thread {
	private LogHandler lh=LogHandler.getLogHandler();
	private Runtime rt=Runtime.getRuntime();
	private long ntimes=0;
	
	public void run() {
		boolean sleepingALot=false;
		long startTime=System.currentTimeMillis();
		while(true) {

			// Captures at most 30 threads of the current thread group and its subgroups; any extra
			// threads are silently dropped by enumerate.
			Thread[] tarray=new Thread[30];
			int count=Thread.enumerate(tarray);

			System.out.print(count+" threads. ");

			System.out.println("MemoryConsumed: Heap Memory == "+rt.freeMemory()+" bytes; "+"Total Memory == "+rt.totalMemory()+" bytes.");
        
	    	for(int i=0; i<count; i++) {
				if(!tarray[i].isAlive()) {
	    			System.out.println("WARNING: Thread "+tarray[i].getName()+" has died!");
        		}
			}
    	
			System.out.println("----------------------------------------------------------------------------");
	    	System.out.println("The threads are: ");
    		for(int i=0; i<count; i++) {
				String threadStatus;
				if(tarray[i].isAlive())
					threadStatus="";
				else
					threadStatus=" (NOT Alive!)";
        		System.out.println(i+": "+tarray[i].getName()+threadStatus);
        	}
			System.out.println("----------------------------------------------------------------------------");
			long curTime=System.currentTimeMillis();
			long timeElapsedDays=(curTime-startTime)/(24*3600*1000);
			long timeElapsedHours=(curTime-startTime)/(3600*1000);
			long timeElapsedMinutes=(curTime-startTime)/(60*1000);
			// Printed only when the previous pass chose a long sleep. With 90 minutes elapsed,
			// days=0, modHours=1 and modMinutes=90-60=30, giving "Running time 1 hour 30 minutes
			// ".
			if(sleepingALot) {
				String runningTimeStr="Running time ";
				String origStr;
				origStr=new String(runningTimeStr);
				if(timeElapsedDays > 1) {
					runningTimeStr=runningTimeStr+timeElapsedDays+" days ";
				}
				if(timeElapsedDays == 1) {
					runningTimeStr=runningTimeStr+timeElapsedDays+" day ";
				}
				long modHours=timeElapsedHours-24*timeElapsedDays;
				if(modHours > 1) {
					runningTimeStr=runningTimeStr+modHours+" hours ";
				}
				if(modHours == 1) {
					runningTimeStr=runningTimeStr+modHours+" hour ";
				}
				long modMinutes=timeElapsedMinutes-60*timeElapsedHours;
				if(modMinutes > 1) {
					runningTimeStr=runningTimeStr+modMinutes+" minutes ";
				}
				if(modMinutes == 1) {
					runningTimeStr=runningTimeStr+modMinutes+" minute ";
				}
				if(!runningTimeStr.equalsIgnoreCase(origStr)) {
					System.out.println(runningTimeStr);
				}
			}
			sleepingALot=true;
			long secondsToSleep;
			// The thresholds compare whole units after integer division, so "> 1" means at least
			// two. From two days on, the thread sleeps a day; from two hours, half an hour; from
			// two minutes, ten minutes; otherwise five seconds.
			if(timeElapsedDays > 1) {
				secondsToSleep=3600*24;
			} else {
				if(timeElapsedHours > 1) {
					secondsToSleep=3600/2;
				} else {
					if(timeElapsedMinutes > 1) {
						secondsToSleep=60*10;
					} else {
						secondsToSleep=5;
						sleepingALot=false;
					}
				}
			}

			try {
				sleep(secondsToSleep*1000);
			} catch(Exception e) {
				System.out.println("MemoryConsumed: Not able to call Sleep. "+
				"Must terminate.");
				System.out.println("MemoryConsumed: The exception is\n"+e);
				return;
			}
			ntimes++;
		}
	}
}
