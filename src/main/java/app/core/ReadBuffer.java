/*
 * Holds three groups of code. The first is a reader over an InputStream with an optional 4096-byte
 * buffer. The second is a command-line timing test that writes blocks to a file and forces them to
 * disk. The third is a set of static helpers for null-tolerant lists and for cardinality codes
 * built from three bits: 0x2000 for zero, 0x4000 for one and 0x8000 for many. In the reader, fill
 * refreshes the buffer from the source, and readFully drains buffered bytes before reading
 * directly or refilling.
 */
package app.core;

import arc.utils.CommandLineArguments;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ReadBuffer {
    /**
     * The unread bytes are buffer[position..limit), and available() is their difference.
     */
    int position;
    /**
     * Stays null until enableBuffering is called, and readFully checks it to choose the unbuffered
     * path.
     */
    byte[] buffer;
    
    private int limit;
    private InputStream source;
    /**
     * Each count fill gets from source.read is added, including -1 at end of stream.
     */
    private long totalRead;

    
    public ReadBuffer(InputStream source) {
        this.source = source;
        this.buffer = null;
        this.position = 0;
        this.limit = 0;
        this.totalRead = 0;
    }
    
    /**
     * Must be called before reads that should use the buffer. Calling it again replaces the array
     * but leaves position and limit as they were.
     */
    public final void enableBuffering() {
    		buffer = new byte[4096];
    }

    public final int available() { return limit - position; }
    /**
     * Discards unread buffered bytes without touching the source or totalRead.
     */
    public final void reset() { position = 0; limit = 0; }

    /**
     * Copies at most numBytes from the unread part and advances position. When nothing is buffered
     * it returns 0.
     */
    private int readBuffered(byte[] bytes, int offset, int numBytes) {
    		int available = available();
        if (available == 0) {
            return 0;
        }
        numBytes = Math.min(available, numBytes);
        System.arraycopy(buffer, position, bytes, offset, numBytes);
        position += numBytes;     
        return numBytes;
    }
    
    int fill() throws IOException {
    		// Unread bytes are kept. With position 10 and limit 100, fill returns 100 without
    		// reading.
    		if (position < limit) {
    			return limit;
    		}
        // Reads up to buffer.length bytes. At end of stream, the -1 from source.read becomes the
        // new limit and is returned.
        limit = source.read(buffer, 0, buffer.length);
        totalRead += limit;
        position = 0;
        return limit;
    }


    /**
     * Reads numBytes into bytes at offset. Unbuffered with requireAll, it loops until every byte
     * arrives and throws EOFException on an early end. Unbuffered without requireAll, it returns a
     * single source.read result as it is. Buffered, it reads all numBytes or throws EOFException.
     */
    public final int readFully(final byte[] bytes, int offset, final int numBytes, final boolean requireAll) throws IOException {
        int remaining = numBytes;
				if (this.buffer == null) {
					if (requireAll) {
	        		while (remaining > 0) {
	            int read = source.read(bytes, offset, remaining);
	            if (read == -1) {
	                throw new EOFException();
	            }
	            remaining -= read;
	            if (remaining == 0) {
	                return numBytes;
	            }
	            offset += read;
	        		}
	        		return numBytes;
					}
					return source.read(bytes, offset, numBytes);
        }

        // Buffered bytes are used first. With 100 buffered and numBytes 300, 100 are copied here
        // and 200 remain.
        int bufferBytesRead = readBuffered(bytes, offset, numBytes);
        remaining = numBytes - bufferBytesRead;
        int read = bufferBytesRead;
        while (remaining > 0) {
        		// Moves offset past the bytes the previous step stored.
        		offset += read;
            // A request larger than the whole buffer reads straight from source, while a smaller
            // one refills the buffer and copies from it. With a 4096-byte buffer, 5000 remaining
            // reads directly and 200 remaining refills.
            if (remaining > buffer.length) {
                read = source.read(bytes, offset, remaining);
                if (read == -1) {
                    throw new EOFException("Could not read " + numBytes + " byte(s) as expected");
                }
            } else {
                // fill returns limit, so -1 means end of stream.
                int available = fill();
                if (available == -1) {
                    throw new EOFException("Could not read " + numBytes + " byte(s) as expected");
                }
                read = readBuffered(bytes, offset, remaining);
            }
            remaining = remaining - read;
        }
        return numBytes;
    }
    
    /**
     * Per cycle, writes write-count blocks of write-size random bytes to the file, then prints the
     * elapsed time and writes per second.
     */
    public static void main(String[] args) {
    		CommandLineArguments cl = new CommandLineArguments();
    		cl.addHelpSwitch("help", "Display command help");
    		cl.addOptionWithFlag("write-size", IntegerType.positive, "The size of writes.", true);
    		cl.addOptionWithFlag("write-count", IntegerType.positive, "The number writes to perform.", true);
    		cl.addOptionWithFlag("cycles", IntegerType.positive, "The number times to repeat the test. Defaults to 1.", false);
    		cl.addSwitch("dsync", "If set, IO should done with D_SYNC. By default, uses write and then fdatasync.");
    		cl.addSwitch("pre-allocate", "If set, then pre-allocate the space for the file.");
    		cl.addSwitch("delete", "If set, then delete the file after completed.");
    		cl.addArgument("file", "The file to generate.");
    		cl.setArgumentRange(1, 1);
		try {
			cl.parse(args);
			if (cl.isSwitchSet("help")) {
				cl.printUsage("fsyncperf", System.out);
				return;
			}
			int writeSize = cl.getIntegerOption("write-size", (Integer) null);
			int  writeCount = cl.getIntegerOption("write-count", (Integer) null);
			int cycles = cl.getIntegerOption("cycles", 1);
			boolean dsync = cl.isSwitchSet("dsync");
			boolean preallocate = cl.isSwitchSet("pre-allocate");
			boolean delete = cl.isSwitchSet("delete");
			String filePath = cl.getArgument(0);
			File file = new File(filePath);
			// With delete set, an existing file is removed before the test, and the finally block
			// deletes it again even when the test throws.
			if (delete) {
				if (file.exists()) {
					file.delete();
				}
			}
			try {
				byte[] block = new byte [writeSize];
				new Random().nextBytes(block);
				long timeTaken;
				// DSYNC makes each positional write reach the device before returning. The other
				// branch calls force(false) after every block, which flushes data but not
				// metadata.
				if (dsync) {
					Set<OpenOption> options = new HashSet<>();
					options.add(StandardOpenOption.CREATE);
					options.add(StandardOpenOption.READ);
					options.add(StandardOpenOption.WRITE);
					options.add(StandardOpenOption.DSYNC);
					ByteBuffer buffer = ByteBuffer.wrap(block);
					FileChannel f = FileChannel.open(file.toPath(), options);
					try {
						if (preallocate) {
							// The long cast keeps the product from overflowing int. For example,
							// 65536 * 65536 would wrap to 0 as int.
							preallocate(f, writeSize * (long)writeCount);
						}
						// Timing starts after preallocation, so the rate leaves out its cost.
						long start = TimeUtil.policyTime();
						for (int cycle = 0; cycle < cycles; cycle++) {
							long pos = 0;
							for (int wCount = 0; wCount < writeCount; wCount++) {
								// Each write advances the buffer's position to its end, so the
								// buffer is rewound first.
								buffer.position(0);
								f.write(buffer, pos);
								pos += writeSize;
							}
						}
						timeTaken = TimeUtil.policyTime() - start;
					} finally {
						f.close();
					}
				} else {
					RandomAccessFile f = new RandomAccessFile(file, "rw");
					try {
						FileChannel channel = f.getChannel();
						if (preallocate) {
							preallocate(channel, writeSize * (long)writeCount);
						}
						long start = TimeUtil.policyTime();
						for (int cycle = 0; cycle < cycles; cycle++) {
							// Each cycle rewrites the same region from offset 0.
							f.seek(0);
							for (int wCount = 0; wCount < writeCount; wCount++) {
								f.write(block);
								channel.force(false);
							}
						}
						timeTaken = TimeUtil.policyTime() - start;
					} finally {
						f.close();
					}
				}
				// Writes per second over all cycles, taking timeTaken as milliseconds as
				// fromMillis does. For example, 2 cycles of 500 writes in 2000 ms give 1000 / 2.0
				// = 500.0.
				double rate = (cycles * (long)writeCount) / (timeTaken / 1000.0);
				System.out.println("Total time: " + ElapsedTime.fromMillis(timeTaken).format(true));
				System.out.println("Cycles:     " + cycles);
				System.out.println("Rate:       " + rate + " per second");
			} finally {
				if (delete) {
					file.delete();
				}
			}
		} catch (Throwable e) {
			// Any failure, bad arguments included, is printed as a stack trace and main returns
			// normally.
			e.printStackTrace();
		}
    }
    
    private static final int ZERO_BUFF_SIZE = 1024 * 1024;
    
    /**
     * Cuts the file down to capacity if it is longer, then writes zeros over the whole range in
     * chunks of at most 1 MiB, which extends a shorter file to capacity.
     */
    private static void preallocate(FileChannel channel, long capacity) throws IOException {
    		channel.truncate(capacity);
    		int writeSize = ZERO_BUFF_SIZE;
    		long start = 0;
    		// Below 1 MiB the zero block shrinks to capacity, so 3000 bytes takes one 3000-byte
    		// write.
    		if (ZERO_BUFF_SIZE > capacity) {
    			writeSize = (int)capacity;
    		}
    		byte[] zeroBlock = new byte[writeSize];
    		ByteBuffer buff = ByteBuffer.wrap(zeroBlock);
    		long remaining = capacity;
    		while (remaining > 0) {
    			// The last partial chunk wraps only its first remaining bytes. For example, 2.5
    			// MiB is written as 1 MiB, 1 MiB, then 0.5 MiB.
    			if (remaining < writeSize) {
    				writeSize = (int)remaining;
    				buff = ByteBuffer.wrap(zeroBlock, 0, writeSize);
    			} else {
    				buff.position(0);
    			}
    			channel.write(buff, start);
    			start += writeSize;
        		remaining -= writeSize;
    		}
    }
    
    /**
     * Compares only when one class is assignable from the other and both objects are Comparable.
     * Otherwise it returns Integer.MIN_VALUE. A null argument throws NullPointerException.
     */
    public static int compareObjects(Object object1, Object object2) {
    	  if (object1.getClass().isAssignableFrom(object2.getClass()) || object2.getClass().isAssignableFrom(object1.getClass())) {
    		  if (object1 instanceof Comparable && object2 instanceof Comparable) {
    			  return ((Comparable)object1).compareTo(object2);
    		  } else {
    			  return Integer.MIN_VALUE;
    		  }
    	  } else {
    		  return Integer.MIN_VALUE;
    	  }
    }
    
    /**
     * Unrelated classes are ordered by their toString values. For example, Integer 5 against "abc"
     * compares "5" with "abc". Related classes that are not Comparable still give
     * Integer.MIN_VALUE.
     */
    public static int compareFallback(Object object1, Object object2) {
  	  if (object1.getClass().isAssignableFrom(object2.getClass()) || object2.getClass().isAssignableFrom(object1.getClass())) {
		  if (object1 instanceof Comparable && object2 instanceof Comparable) {
			  return ((Comparable)object1).compareTo(object2);
		  } else {
			  return Integer.MIN_VALUE;
		  }
	  } else {
		  return object1.toString().compareTo(object2.toString());
	  }
    }
    
	/**
	 * Returns a new mutable ArrayList, or null rather than an empty list for a null value.
	 */
	public static List singletonList(Object value) {
		if (value == null) return null;
		ArrayList list = new ArrayList(1);
	  list.add(value);
		return list;
	}
	
	/**
	 * Null entries are dropped, so listOf("a", null, "b") gives [a, b]. A null array yields null.
	 */
	public static List listOf(Object... values) {
		if (values == null) return null;
		List stringList = new ArrayList(values.length);
		for (Object value1: values) {
			if (value1 == null) continue;
			stringList.add(value1);
		}
		return stringList;
	}
	
	/**
	 * Two nulls are equal and a single null is not. Otherwise the lists must have the same size
	 * and elements equal in order.
	 */
	public static boolean equalLists(List list1, List list2) {
		  if (list1 == null) {
			  return list2 == null? true : false;
		  }
		  if (list2 == null) {
			  return false;
		  }
		if (list1.size() != list2.size()) {
            return false;
        }
        for (int i2 = 0; i2 < list1.size(); i2++) {
            // A null element in list1 throws NullPointerException here.
            if (!list1.get(i2).equals(list2.get(i2))) {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * Mutates and returns the given list, creating one when list is null. A null value returns
	 * list unchanged, which may be null.
	 */
	public static List appendItem(List list, Object value) {
		if (value == null) return list;
		if (list == null) {
			list = new ArrayList();
		}
    list.add(value);
		return list;
	}
	/**
	 * Adds each value not already present by equals, so duplicates inside values are added once.
	 * Mutates list in place, creating it when null.
	 */
	public static List addAllUnique(List list, List values) {
		if (values == null) return list;
    for (Object value : values) {
		if (list == null) {
			list = new ArrayList();
			list.add(value);
		} else if (!list.contains(value)) {
			list.add(value);
		}
    }
		return list;
	}
	
	/**
	 * When one argument is null, the other is returned itself. A new list is built only when both
	 * are non-null.
	 */
	public static List concatLists(List first, List second) {
		if (first == null) return second;
		if (second == null) return first;
		List list = new ArrayList(first);
		list.addAll(second);
		return list;
	}
	
	public static boolean isNullOrEmpty(List list) {
		if (list == null) {
			return true;			
		}
		return list.isEmpty();
	}
	
	public static boolean isNotEmpty(List list) {
		if (list == null) {
			return false;			
		}
		if (list.isEmpty()) {
			return false;
		}
		return true;
	}
	
	public static boolean removeItem(List list, Object value) {
		if (list == null) {
			return false;
		}
		return list.remove(value);
	}
	
	public static int sizeOf(List list) {
		if (list == null) return 0;
		return list.size();
	}
	
	  /**
	   * Bit 0x8000 means more than one is allowed.
	   */
	  public static boolean allowsMany(int card) {
			return (card & 0x8000) != 0;
		}
	    
		public static boolean allowsZero(int card) {
			  return (card & 0x2000) != 0;
		  }
	    
		/**
		 * Takes the union of two codes. A union of exactly 0xA000, zero and many without one, is
		 * widened to 0xE000, "zero or more".
		 */
		public static int combine(int card1, int card2) {
		    int card3 = card1|card2;
		    return card3 == 0xA000? 0xE000 : card3;
		}
	    
		/**
		 * Adds the minimum and maximum counts of both codes, with 2 standing for many, and
		 * rebuilds a code from the sums. For 0x4000 with 0x4000, min 2 and max 2 give 0x8000.
		 */
		public static int intersect(int card1, int card2) {
			int min = minCount(card1) + minCount(card2);
			int max = maxCount(card1) + maxCount(card2);
		    return (min == 0? 0x2000 : 0) + (min <= 1 && max >= 1? 0x4000 : 0) + (max > 1? 0x8000 : 0);
		}
	    
		/**
		 * Returns 0 when zero is allowed, 2 for 0x8000 alone, and 1 otherwise.
		 */
		private static int minCount(int card) {
			return allowsZero(card)? 0 : card == 0x8000? 2 : 1;
		}
	    
		/**
		 * Returns 2 when many is allowed, 0 for exactly zero, and 1 otherwise.
		 */
		private static int maxCount(int card) {
			return allowsMany(card)? 2 : card == 0x2000? 0 : 1;
		}
	    
		/**
		 * True when card2 has no bit that card1 lacks, so isSubsetOf(0xE000, 0x4000) is true.
		 */
		public static boolean isSubsetOf(int card1, int card2) {
			return (card1|card2) == card1;
		}
	    
		/**
		 * The result defaults to 0xE000. A 0x2000 on either side wins, 0x4000 acts as identity,
		 * and two 0x6000 or two 0xC000 keep their code. For example, 0x6000 with 0xC000 falls
		 * through to 0xE000.
		 */
		public static int concatenate(int card1, int card2) {
			int card3 = 0xE000;
		    if (card1 == 0x2000 || card2 == 0x2000) {
		    	card3 = 0x2000;
		    } else if (card2 == 0x4000) {
		    	card3 = card1;
		    } else if (card1 == 0x4000) {
		    	card3 = card2;
		    } else if (card1 == 0x6000 && card2 == 0x6000) {
		    	card3 = 0x6000;
		    } else if (card1 == 0xC000 && card2 == 0xC000) {
		    	card3 = 0xC000;
		    }
		    return card3;
		}
	    
		/**
		 * Unlisted codes such as 0xA000 come back as "code 40960".
		 */
		public static String describe(int card) {
		    switch (card) {
		        case 0xE000:
		            return "zero or more";
		        case 0xC000:
		            return "one or more";
		        case 0x8000:
		            return "more than one";
		        case 0x4000:
		            return "exactly one";
		        case 0x6000:
		            return "zero or one";
		        case 0x2000:
		            return "exactly zero";
		    }
		    return "code " + card;
		}
	  
		/**
		 * 0xC000 and 0x8000 share "+", and unlisted codes fall back to "*".
		 */
		public static String symbol(int card) {
			String symbol;
	        switch (card) {
	            case 0xE000:
	                symbol = "*";
	                break;
	            case 0xC000:
	                symbol = "+";
	                break;
	            case 0x8000:
	                symbol = "+";
	                break;
	            case 0x6000:
	                symbol = "?";
	                break;
	            case 0x4000:
	                symbol = "";
	                break;
	            case 0x2000:
	                symbol = "\u00B0";
	                break;
	            default:
	                symbol = "*";
	                break;
	        }
	        return symbol;
    }
    
	    /**
	     * Returns JavaScript source for c(n), which tests a count against the code. For example,
	     * 0x6000 gives n<=1 and 0x8000 gives n>=1.
	     */
	    public static String toJsFunction(int card) {
	      if (allowsZero(card) && allowsMany(card)) {
	    	  return "function c() {return true;};";
	      }
	      if (card == 0x4000) {
	          return "function c(n) {return n==1;};"; // exactly one
	      }
	      if (card == 0x2000) {
	          return "function c(n) {return n==0;};"; // exactly zero
	      }
	      return allowsZero(card)? "function c(n) {return n<=1;};" : "function c(n) {return n>=1;};";
	    }
}
