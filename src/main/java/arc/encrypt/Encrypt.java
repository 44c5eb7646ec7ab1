/*
 * Command-line tool that encrypts or decrypts one file into another under a password. main reads
 * the arguments once to settle the mode, password, input path and output path. If no password was
 * given, it prompts on the console, asking twice when encrypting until both entries match. It
 * derives an output name when none is supplied, opens both files and passes the mode, password
 * characters and streams to StreamCipher.encrypt, which handles either direction. Any failure
 * prints a stack trace and exits with status 1.
 */
package arc.encrypt;

import app.core.CipherSession;
import app.core.StreamCipher;

import java.io.Console;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Simple class for running encryption / decryption from command line.
 *
 */
public class Encrypt {
    
    /**
     * Passed to CipherSession.decode to build the message of the error raised when the password
     * array is null.
     */
    private static final char[] EMPTY_PASSWORD = {};
    
    
    /**
     * Mode defaults to encryption; options may appear anywhere, and the non-option arguments fill
     * input and then output.
     */
    public static void main(String[] args) {
        int mode = Cipher.ENCRYPT_MODE;
        String password = null;
        String input = null, output = null;
        for(int i = 0; i < args.length; ++i) {
            if(args[i].equals("")) {
                mode = Cipher.ENCRYPT_MODE;
            } else if(args[i].equals("")) {
                mode = Cipher.DECRYPT_MODE;
            } else if(args[i].equals("")) {
                // Pre-increment takes the next argument as the password value, so it is not also
                // read as a file name.
                if(++i < args.length) {
                    password = args[i];
                } else {
                    System.err.println("Missing password for -pw");
                    printUsage();
                    System.exit(1);
                }
            } else if(args[i].startsWith("-")) {
                printUsage();
                System.exit(1);
            } else if(input == null) {
                input = args[i];
            } else if(output == null) {
                output = args[i];
            } else {
                System.err.println("Unexpected argument: " + args[i]);
                printUsage();
                System.exit(1);
            }
        }
        //
        //  All arguments processed; ensure input has been supplied
        if(input == null) {
            printUsage();
            System.exit(1);
        }
        //
        //  If no password gathered via arguments, read from console
        if(password == null) {
            Console cons = System.console();
            // System.console() returns null when no interactive console is attached, for instance
            // when input is redirected, so a prompt is impossible.
            if(cons == null) {
                System.err.println("No password supplied and cannot access console");
                System.exit(1);
            }
            boolean ok = false;
            while(!ok) {
                char[] pw1 = cons.readPassword("", "Password: ");
                // readPassword returns null at end of input; the loop then prompts again.
                if(pw1 == null) {
                    System.err.println("No password supplied");
                    continue;
                }
                if(mode == Cipher.ENCRYPT_MODE) {
                    //
                    //  Encryption; prompt for password twice
                    char[] pw2;
                    while(true) {
                        pw2 = cons.readPassword("", "Verify: ");
                        if(pw2 == null) {
                            continue;
                        }
                        // Arrays.equals compares contents; on a mismatch only the verification is
                        // asked again, so pw1 stays fixed.
                        if(Arrays.equals(pw1, pw2)) {
                            ok = true;
                            break;
                        }
                        cons.printf("Password mismatch.\n");
                    }
                } else {
                    //
                    //  Decryption; single password entry suffices
                    ok = true;
                }
                password = new String(pw1);
            }
        }
        try {
            if(output == null) {
                //
                //  Infer output file name
                if(mode == Cipher.ENCRYPT_MODE) {
                    //
                    //  Encryption; append suffix
                    output = input + "";
                } else {
                    //
                    //  Decryption; strip off suffix, if present. Otherwise, use ".dec" as suffix
                    int i = input.lastIndexOf('.');
                    if(i == -1) {
                        output = input + ".dec";
                    } else {
                        output = input.substring(0, i);
                    }
                }
            }
            FileInputStream is = new FileInputStream(input);
            // Creates or truncates the output file before any cipher work starts.
            FileOutputStream os = new FileOutputStream(output);
            if(mode == Cipher.ENCRYPT_MODE) {
                System.out.print("Encrypting...");
            } else {
                System.out.print("Decrypting...");
            }
            // No newline here, so the later "done." finishes the same console line.
            System.out.print(" [input=" + input + ", output=" + output + "]...");
            try {
                char[] pw = password.toCharArray();
                if(pw == null) {
                    throw new AssertionError(CipherSession.decode(EMPTY_PASSWORD));
                }
                StreamCipher.encrypt(mode, pw, is, os);
            } finally {
                is.close();
                os.close();
            }
            System.out.println("done.");
        } catch(Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }
    
    
    /**
     * Display usage details on standard output.
     */
    private static void printUsage() {
        System.out.println("encrypt [-e|-d] [-pw <password>] <infile> [<ofile>]");
    }
    
    /**
     * Determine the cipher mode to use.
     */
    public static int getCipherMode() {
        // Chooses encryption when StreamCipher reports the cipher as supported, and decryption
        // otherwise.
        if(StreamCipher.isCipherSupported()) {
            return Cipher.ENCRYPT_MODE;
        }
        return Cipher.DECRYPT_MODE;
    }
    
}
