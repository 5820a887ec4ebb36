/*
 * Runs a primer pooling job. addSequences loads named sequences into one AllPrimers instance, and
 * the PrimerPoolerArgs fields set the parameters. run then builds an optional deltaG table and a
 * self-score cache, and can scan a genome for amplicons. After that it splits the primers into
 * pools and collects each pool's strongest bonds as text. The genome scan and the split run one
 * after another on a single-thread scheduler. The calling thread polls their progress output
 * through pipes and forwards it to the IProgressMonitor. The getters read fields that run fills
 * in, so they are meaningful only after run returns.
 */
package com.calvetro.primers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.ucam.ssb22.pooler.AllPrimers;
import org.ucam.ssb22.pooler.Amplicon;
import org.ucam.ssb22.pooler.Amplicons;
import org.ucam.ssb22.pooler.PoolSplit;
import org.ucam.ssb22.pooler.Splitter;
import org.ucam.ssb22.pooler.Temprature;

/**
 * Calculation for whole pooling process
 */
public class PrimerPooler {
	
	/**
	 * Non-static inner class, so its package-visible fields are read directly by run and
	 * run_split, and run_split writes a suggested pool count back into numPools.
	 */
	public class PrimerPoolerArgs {
		
		public int getPoolsCount() {
			return numPools;
		}

		public void setPoolsCount(int nPools) {
			this.numPools = nPools;
		}

		public void setMaxPoolSize(int maxPoolSize) {
			maxCount = maxPoolSize;
		}

		public int getMaxPoolSize() {
			return maxCount;
		}

		public void setCalcDeltaG(boolean val) {
			calcDG = val;
		}

		public boolean getCalcDeltaG() {
			return calcDG;
		}

		public void setDoCounts(boolean val) {
			doCounts = val;
		}

		public boolean getDoCounts() {
			return doCounts;
		}

		public boolean getShowHighestBonds() {
			return hasThreshold;
		}

		public void setShowHighestBonds(boolean selection) {
			hasThreshold = selection;
		}

		public void setThreshold(double dgThreshold) {
			threshold = dgThreshold;
		}

		public void setGenome(String filePath) {
			this.genomeFile = filePath;
		}

		String resultName = "-";

		public void setResultName(String name) {
			resultName = name;
		}

		public String getResultName() {
			return resultName;
		}

		boolean doCounts = true, selfOmit = true;
		boolean calcDG = true;
		double threshold = -5.0;
		boolean hasThreshold = true;
		/**
		 * Temperature is held in kelvin, converted from 37 C, and goes to deltaG_table along with
		 * the magnesium, cation and dNTP values.
		 */
		float temp = Temprature.C_to_kelvin(37f);
		float mg = 0.f, cation = 50.f, dNTP = 0.f;
		boolean suggestPools = true;
		/**
		 * With suggestPools set, a numPools of zero or less is replaced by the computed suggestion
		 * during run_split; limitMinsToRun defaults to zero and is handed to Splitter unchanged.
		 */
		int numPools = 2, limitMinsToRun;
		/**
		 * Defaults to zero and is passed to Splitter as the max pool size without any check here.
		 */
		int maxCount;
		String poolPrefix;
		String genomeFile = null;
		int maxAmpliconLen = 220;
		String multiplexFile = null;
		boolean seedless = true;

		public double getThreshold() {
			return threshold;
		}

		public int getTimeLimit() {
			return limitMinsToRun;
		}

		public void setTimeLimit(int minutes) {
			this.limitMinsToRun = minutes;
		}

	}
	
	PrimerPoolerArgs args = new PrimerPoolerArgs();

	public PrimerPoolerArgs getPrimerPoolerArgs() {
		return args;
	}
	
	
	AllPrimers ap = new AllPrimers();
	/**
	 * Stays -1 until suggest_num_pools runs inside run_split.
	 */
	int nPoolsSuggestion = -1;
	
	/**
	 * Names and sequences are collected in the same order, so index i of one list belongs to index
	 * i of the other when handed to loadSequences.
	 */
	public void addSequences(ArrayList<IInputSequenceSource> inputSequences) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> seqs = new ArrayList<String>();
		for (IInputSequenceSource selection : inputSequences) {
			names.add(selection.getSequenceName());
			seqs.add(selection.getSequence());
		}
		ap.loadSequences(names, seqs);
	}
	
	
	public AllPrimers getAllPrimers() {
		return ap;
	}
	
	/**
	 * Counts primers as pairs, rounding an odd count up, then takes the ceiling over the pools;
	 * nPools must be above zero. Example: np=7 and nPools=2 give 4 pairs, then (4+1)/2 = 2 pairs
	 * per pool.
	 */
	public static int averagePairsRoundUp(int np, int nPools) {
		// round number of pairs up to next nPools and share out
		// so that only last pool can have any omissions
		np += 1;
		np /= 2;
		return (np + nPools - 1) / nPools;
	}

	public String suggestMaxPoolSize() {
		// Doubling turns pairs per pool back into primers per pool, the lower bound the suggestion
		// search starts above.
		int average = 2 * averagePairsRoundUp(ap.getNumberOfPrimers(), args.numPools);
		return suggestMaxStr(args.numPools, average, ap.getNumberOfPrimers());
	}
	
	public int getSuggestedMaxPoolSize() {
		int average = 2 * averagePairsRoundUp(ap.getNumberOfPrimers(), args.numPools);
		return suggestMaxInt(args.numPools, average, ap.getNumberOfPrimers());
	}
	
	/**
	 * Tries candidate max sizes, starting at the next multiple of 10 strictly above average (100
	 * when average exceeds 1000). Each candidate fills the pools in order and measures how far
	 * short the last pool falls. Example: nPools=2, average=14, total=27; 20 leaves 7 in pool two,
	 * difference 13, 65 percent, printed. Then 30 empties pool two (100 percent) and stops the
	 * search.
	 */
	static String suggestMaxStr(int nPools, int average, int total) {
		String msg = String.format(
				"With these parameters, we must allow at least %d per pool, so:\n", average);
		int powerOfTen = average <= 1000 ? 10 : 100;
		int suggestion = (average / powerOfTen + 1) * powerOfTen,
				numSuggestionsOutput = 0;
		while (true) {
			int remaining = total, min = suggestion;
			for (int i = 0; i < nPools; i++) {
				if (remaining < suggestion) {
					// Running out before the last pool means a pool would be empty, so min becomes
					// 0 and the percent 100; if every pool fills, min stays at suggestion and the
					// percent is 0.
					min = nPools > i + 1 ? 0 : remaining;
					break;
				} else
					remaining -= suggestion;
			}
			int difference = suggestion - min, percent = 100 * difference / suggestion;
			// A 100 percent gap on the very first candidate means even the smallest size empties a
			// pool, so that size is offered alone.
			if (percent == 100 && numSuggestionsOutput == 0) {
				msg += String.format(
						"I suggest max difference %d for room to manoeuvre\n(I suggest don't worry about percentages with these small pools)",
						suggestion);
				break;
			}
			// Candidates of 10 percent or less are skipped without ending the search; one over 30
			// percent ends it once something has been offered; at most four lines are offered.
			if (percent <= 30 || numSuggestionsOutput == 0) {
				if (percent > 10) {
					msg += String.format("For max difference %d (%d%%), set max/pool=%d",
							difference, percent, suggestion);
					++numSuggestionsOutput;
					if (numSuggestionsOutput >= 4)
						break;
				} else
					; // too small
			} else
				break; // too large
			suggestion += powerOfTen;
		}
		return msg;
	}
	
	/**
	 * Same search as suggestMaxStr, but returns the last candidate it would have offered, 20 in
	 * the suggestMaxStr example.
	 */
	static int suggestMaxInt(int nPools, int average, int total) {
		int powerOfTen = average <= 1000 ? 10 : 100;
		int finalSuggested = 0,
				suggestion = (average / powerOfTen + 1) * powerOfTen,
				numSuggestionsOutput = 0;
		// Starts as the first candidate, so that value comes back if no later candidate is
		// accepted.
		finalSuggested = suggestion;
		while (true) {
			int remaining = total, min = suggestion;
			for (int i = 0; i < nPools; i++) {
				if (remaining < suggestion) {
					min = nPools > i + 1 ? 0 : remaining;
					break;
				} else
					remaining -= suggestion;
			}
			int difference = suggestion - min, percent = 100 * difference / suggestion;
			if (percent == 100 && numSuggestionsOutput == 0) {
				finalSuggested=suggestion;
				break;
			}
			if (percent <= 30 || numSuggestionsOutput == 0) {
				if (percent > 10) {
					finalSuggested=suggestion;
					++numSuggestionsOutput;
					if (numSuggestionsOutput >= 4)
						break;
				} else
					{;} // too small
			} else
				break; // too large
			suggestion += powerOfTen;
		}
		return finalSuggested;
	}

	/**
	 * Tests the too-large case first, so a 100 percent candidate is taken only while nothing has
	 * been accepted yet; checked case by case, this gives the same result as suggestMaxInt.
	 */
	static int suggestPoolAverageInt(int nPools, int average, int total) {
		int powerOfTen = average <= 1000 ? 10 : 100;
		int suggestion = (average / powerOfTen + 1) * powerOfTen, numSuggestionsOutput = 0, computerSuggestion = suggestion;
		while(true) {
			int remaining = total, min = suggestion;
			for (int i = 0; i < nPools; ++i)
				if (remaining < suggestion) {
					min = nPools > i + 1 ? 0 : remaining;
					break;
				} else
					remaining -= suggestion;
			int difference = suggestion - min, percent = 100 * difference / suggestion;
			if (percent > 30 && numSuggestionsOutput > 0) {
				break; // too large
			} else if (percent == 100) {
				computerSuggestion = suggestion;
				break;
			} else if (percent > 10) {
				computerSuggestion = suggestion;
				if(++numSuggestionsOutput >= 4) {
					break;
				}
			}
			suggestion += powerOfTen;
		}
		return computerSuggestion;
	}
	
	
	/**
	 * Left null when calcDG is off; run_interaction uses its null-ness to choose score-based
	 * rather than dG bond printing.
	 */
	float [] table = null; 
	/**
	 * Built only when doCounts is set; getSelfOmitStats reads its scores.
	 */
	AllPrimers.PS_cache selfCache  = null;
	AllPrimers.PS_cache poolsCache = null;
	
	int nAmplicons = 0;
	/**
	 * Filled by the genome scan; without a genome file these stay null and zero when passed to
	 * PS_precalc.
	 */
	boolean [] overlappingAmplicons = null;
	int [] primerNoToAmpliconNo = null;
	
	Amplicons amplicons = null;
	List<String> poolsHighestInteraction = new ArrayList<String>();
	String ampliconsReportStr = "";
	
	/**
	 * Blocks the caller until splitting and interaction reporting finish, or until a cancel during
	 * the genome scan. The order is the table first, then the self cache, then the scan, then
	 * run_split, then run_interaction.
	 */
	public void run(final IProgressMonitor monitor) {
		
		monitor.subTask("Preparing DeltaG Table for Calculation.");
		if (args.calcDG)
			table = Temprature.deltaG_table(args.temp, args.mg, args.cation, args.dNTP);
		
		if (args.doCounts) { // self
			if (args.calcDG) monitor.subTask("Precalculating dG");
			else             monitor.subTask("Precalculating Scores");
			selfCache  = ap.PS_precalc(table, null, null, 0);
		}
		
		ScheduledExecutorService scheduler =
			Executors.newScheduledThreadPool(1);
		
		if (args.genomeFile != null) {
			// Collect the detailed amplicons report in memory
			 ByteArrayOutputStream baosReportFile = new ByteArrayOutputStream();
			 PrintStream psReportFile = null ;
			try {
				// The report is written as UTF-8 so that it decodes with the same charset once the
				// scan is done.
				psReportFile = new PrintStream(baosReportFile, true, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			final PrintStream reportFileStream = psReportFile;
			// Pipe to read the progress output of the amplicons scan
			PipedOutputStream errStreampipeOut =   new PipedOutputStream();
			PipedInputStream errStreamPipeIn = null;
			BufferedReader errStreamPipeReader = null;
			try {
				errStreamPipeIn = new PipedInputStream(errStreampipeOut);
				errStreamPipeReader    = new BufferedReader(new InputStreamReader(errStreamPipeIn));
			} catch (IOException e) { e.printStackTrace();}
			// The worker sets the amplicon fields, and the polling loop reads them only after
			// isDone, before splitting starts.
			Future<?> future = scheduler.submit(new Runnable() {
	            public void run() {
					try {
						amplicons = new Amplicons(ap, args.genomeFile, args.maxAmpliconLen, args.multiplexFile, 1);
						amplicons.setReportFile(reportFileStream);
						// Progress lines from the overlap scan go into the pipe that the loop
						// below reads.
						overlappingAmplicons = amplicons.getOverlappingAmplicons(new PrintStream(errStreampipeOut));
						primerNoToAmpliconNo = amplicons.primerNoToAmpliconNo;
						nAmplicons = amplicons.nAmplicons;
					} finally {
						// Closed even when the scan throws, so that readLine returns.
						try {
							errStreampipeOut.flush();
							errStreampipeOut.close();
						} catch (IOException e) {
							
							e.printStackTrace();
						}
					}
	            }
			}
					);
			int counter = 0;
			String lastSeqName = "";
			int lastPercent = 0;
			// readLine blocks until the scan writes a line. After the pipe closes, the read fails
			// inside the try, so the subtask shows the counter text until isDone is seen.
			while(true) {
				if(future.isDone()) {
					this.ampliconsReportStr = new String(baosReportFile.toByteArray(), StandardCharsets.UTF_8);
					this.run_split(monitor, scheduler);
					this.run_interaction(monitor);
					return;
				}
				
				if (errStreamPipeReader != null) {
					String line;
					try {
						line = errStreamPipeReader.readLine();
						// Expects lines like "Scanning <name> <n>% ...", with the percent in the
						// third token.
						String [] lineTokens = line.split(" ");
						if(lineTokens[0].equals("Scanning" )) {
							//scanning NC_045512.2 1% 0 well depth 1 implicits
							String seqName = lineTokens[1];
							// Percent restarts for each sequence, so worked receives deltas per
							// sequence: 40 then 70 adds 40 and then 30, and a new sequence at 5
							// adds 5.
							if(!seqName.equals(lastSeqName)) {
								lastPercent = 0;
							}
							String percent = lineTokens[2].replace("%", "");
							
							int newPercent = 0;
							try {
								newPercent = Integer.parseInt(percent);
							} catch(NumberFormatException nex) {
								// An unparsable percent repeats the last value, adding zero work.
								newPercent = lastPercent;
							}
							monitor.worked(newPercent - lastPercent);
							lastPercent = newPercent;
						} 
						monitor.subTask("[Genome] " + line);
					} catch (Exception e) {
						e.printStackTrace();
						monitor.subTask("Precalculating Scores " + counter);
					}
				} 
				counter++;
	            // A cancel interrupts the scan, drops every amplicon result and sets isCanceled,
	            // returning without splitting or reporting bonds.
	            if (monitor.isCanceled()) {
	                monitor.subTask("Canceling...");
	                future.cancel(true);
					nAmplicons = 0;
					overlappingAmplicons = null;
					primerNoToAmpliconNo = null;
					amplicons = null;
					isCanceled = true;
					psReportFile.close();
					return;
	            }
			}
			
			
		} else {
				this.run_split(monitor, scheduler);
				this.run_interaction(monitor);
			}

	}
	/**
	 * For each pool index below the pool count, prints the bonds past the threshold into a buffer
	 * and stores the text at the same index, for getHighestInteraction. It does nothing unless a
	 * split produced bestPools.
	 */
	public void run_interaction(IProgressMonitor monitor) {
		if (args.hasThreshold) {
			poolsHighestInteraction.clear();
			int[] pools = null;
			if(poolSplitter != null) {
				pools = poolSplitter.bestPools;
				if (pools != null) {
					try {
						ap.addTags();
						ByteArrayOutputStream baos  = new ByteArrayOutputStream();
						PrintStream ps              = new PrintStream(baos, true, "UTF-8");
						for (int iPool = 0; iPool < args.getPoolsCount(); ++iPool) {
							// A non-null table means dG mode, matching the cache built in run.
							if (table != null) {
								ap.dGprintBonds(ps, args.threshold, pools,
										table, iPool);
								
							} else ap.printBonds(ps, args.threshold, pools, iPool);
	
							ps.flush();
							poolsHighestInteraction.add( new String(baos.toByteArray(), StandardCharsets.UTF_8));
							// Reset so each stored string holds only its own pool's bonds.
							baos.reset();
						}
						ap.removeTags();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}	
	}
	
	
	Splitter poolSplitter;
	/**
	 * The worker precalculates pool scores, may pick a pool count, then runs Splitter; meanwhile
	 * this thread polls the pipe for progress and for cancel. Nothing runs when numPools is zero
	 * and suggestPools is off.
	 */
	public void run_split(IProgressMonitor monitor, ScheduledExecutorService scheduler) {
       
		// Lines read from the pipe are echoed to the standard error stream held here.
		PrintStream errStream=System.err;
		String SPLITTING_TASK="Spliting into pools: ";
		/*
		 *  Spliting into pools
		 */
		if (args.numPools != 0 || args.suggestPools) {
			
			monitor.subTask("Spliting into pools.");
			
			// Pipe to read the progress output of the splitter
			PipedOutputStream errStreampipeOut =   new PipedOutputStream();
			PipedInputStream errStreamPipeIn = null;
			BufferedReader errStreamPipeReader = null;
			try {
				errStreamPipeIn = new PipedInputStream(errStreampipeOut);
				errStreamPipeReader    = new BufferedReader(new InputStreamReader(errStreamPipeIn));
			} catch (IOException e) { e.printStackTrace();}
			
			Future<?> future = scheduler.submit(new Runnable() {
                public void run() {
                	// Uses the genome-scan results when present, so the pool cache reflects the
                	// amplicon data from run.
                	poolsCache = ap.PS_precalc(table, overlappingAmplicons, primerNoToAmpliconNo, nAmplicons);
        			// The suggestion is written into args, so getPoolsCount and run_interaction
        			// later use the suggested count.
        			if (args.suggestPools && args.numPools <= 0) {
        				try {
        					nPoolsSuggestion  = PoolSplit.suggest_num_pools(ap, poolsCache, table);
        					System.err.format("Computer suggestion is %d pools.\n", nPoolsSuggestion);
        					args.numPools = nPoolsSuggestion;
        				} catch (Exception e) {
        					e.printStackTrace();
        				}

        			}
        			
        			
        			int[] pools = null;
        			if (args.numPools != 0 && poolsCache != null && poolsCache.scores != null) {
        				
        				// fix_min_pools is a lower bound from the cache; below it only an error is
        				// printed and no new Splitter is created.
        				if (args.numPools < poolsCache.fix_min_pools) {
        					System.err.format( "ERROR: @%d:primers need at least %d pools, but only got %d\n",
        						poolsCache.fix_min_pools, poolsCache.fix_min_pools, args.numPools
        						);
        				} else {
        					
        					// Assigned on the worker thread; the polling loop checks it to decide
        					// whether a cancel can be passed on.
        					poolSplitter = new Splitter(ap, args.numPools, args.limitMinsToRun, poolsCache, args.seedless, table, args.maxCount);
        					try {
        						PrintStream redirErr=new PrintStream(errStreampipeOut);
        						poolSplitter.runSplit(redirErr);
        						pools = poolSplitter.bestPools;

        						errStreampipeOut.flush();
        						errStreampipeOut.close();
        					} catch (Exception e) { e.printStackTrace(); }
        				}

        			}
                }
			});
			String lastLine = "";
			while (!future.isDone()) {

				try {
					// ready() keeps the loop from blocking, so it still sees isDone and cancel
					// requests between lines.
					if (errStreamPipeReader != null && errStreamPipeReader.ready()) {
						String line = errStreamPipeReader.readLine();
						
						// Only "Local maxima found" lines reach the status line, followed by the
						// previous line from "Pool" onward; a previous line "x Pool 1: 12" becomes
						// " [Pool 1: 12] ".
						if(line.startsWith("Local maxima found")) {
							line.replace("press Control-C to stop", "press Cancel to stop");
							
							int subIndex = lastLine.indexOf("Pool");
							if(subIndex >= 0) {
								lastLine = " [" + lastLine.substring(subIndex) + "] ";
							} else {
								lastLine ="";
							}
							
							monitor.subTask(SPLITTING_TASK + line + lastLine + "(press Cancel to stop)");
						}
						
						errStream.println(line);
						lastLine = line;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// cancel the pool splitting thread
	            if (monitor.isCanceled() && poolSplitter != null) {
	            	monitor.subTask("Canceling...");
	            	// Cancelling only asks the splitter to stop, so a cancel waits until it exists. The
	            	// flag is cleared so this loop keeps polling until the worker finishes with the
	            	// best pools found.
	            	poolSplitter.setCC(); //calls CC() at another thread (class). 
	                monitor.setCanceled(false); //keeps "spliting" on statusline
	            }
			}
			// restore 
			System.setErr(errStream);
		}
		
	}
	
	/**
	 * An all-zero pools array treats every primer as one pool, so the stats cover the whole set
	 * from selfCache; run must have had doCounts on.
	 */
	public List<Pair<Double, Double>> getSelfOmitStats() {
		List<List<Pair<Double, Double>>> res = null;
		List<Pair<Double, Double>> poolCounts = null;
		int[] pools = new int[ap.getNumberOfPrimers()];
		if (args.calcDG) {
			res = ap.dGprintStats(pools, selfCache.scores);
			res.size();
			poolCounts = res.get(0);
		} else {
			res = ap.printStats(pools, selfCache.scores);
			res.size();
			poolCounts = res.get(0);
		}
		return poolCounts;
	}

	public List<List<Pair<Double, Double>>> getPoolsStats() {
		List<List<Pair<Double, Double>>> res = null;
		// Needs a finished split; the stats use the cache built for pooling, not selfCache.
		int[] pools = poolSplitter.bestPools;
		if (args.calcDG) {
			res = ap.dGprintStats(pools, poolsCache.scores);
		} else {
			res = ap.printStats(pools, poolsCache.scores);
		}
		return res;
	}
	
	public boolean hasAmpliconsResult() {
		if(nAmplicons > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Without a splitter every primer is reported in pool zero.
	 */
	public int[] getPools() {
		if(poolSplitter != null) {
			return poolSplitter.bestPools;
		} else {
			return new int[ap.getNumberOfPrimers()];
		}
		
	}
	
	/**
	 * Valid for 0 up to the pool count minus one, once run_interaction has filled the list;
	 * otherwise the list is empty.
	 */
	public String getHighestInteraction (int i) {
		return poolsHighestInteraction.get(i);
	}
	
    public int getPoolsCount() {
		return args.getPoolsCount();
	}

    public String getAmpliconsReport() {
    	return ampliconsReportStr;
    }
    
    public List<Amplicon> getAmpliconsInfo() {
    	if(amplicons != null) {
    		return amplicons.amps;
    	} else {
    		return null;
    	}
    }

    /**
     * False until a genome scan has produced amplicons.
     */
    public boolean hasOverlaps() {
    	if(amplicons != null) {
    		if(amplicons.nOverlaps > 0) {
    			return true;
    		} else return false;
    	}
		return false;
    }
    
    
    /**
     * Set only by a cancel during the genome scan; a cancel during splitting clears the monitor
     * flag and leaves this false.
     */
    boolean isCanceled = false;
	public boolean isCanceled() {
		return this.isCanceled;
	}

}
