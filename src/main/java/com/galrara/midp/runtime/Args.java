/*
 * Args.parse turns a launcher argument array into one Args holder whose package-private fields are
 * read directly. It walks leading arguments that start with "-": each recognised option sets a
 * field, options that take a value consume the next array element, -Dname=value pairs go into
 * iSystemProperties, and diagnostic trace flags are skipped. The first argument without a leading
 * "-" stops the walk and becomes iMIDletName. A missing or non-numeric value ends parsing with a
 * RuntimeException from usage(), and an unknown option does so through unrecognizedArg(). Fields
 * whose options are absent keep their defaults: 0, false, null, "UTF-8" for the encoding and -1
 * for the shutdown interval.
 */
package com.galrara.midp.runtime;

import java.util.Hashtable;

/**
 * Handles command-line arguments.
 */
final class Args {

  /** The application descriptor. */
  String iJad;

  /** The character encoding to use in decoding the application descriptor file */
  String iJadEncoding = "UTF-8";

  /** The application to be run. */
  String iJar;

  /** The MIDlet to be run. */
  String iMIDletName;

  /** The UID for the MIDlet to be run. */
  int iMIDletUID;

  /**
   * Set from the integer after -msid; stays 0 when the option is absent.
   */
  int iMIDletSuiteId;
  
  /**
   * Set from the integer after -msin; stays 0 when the option is absent.
   */
  int iMIDletSuiteIncarnation;

  /**
   * Set from the integer after -mid; stays 0 when the option is absent.
   */
  int iMIDletId;

  // Active connection arguments

    /** The active connection id. */
    int iActiveConnectionId;

  // Testing

  /**
   * The interval (in milliseconds) to wait for a shutdown to be achieved.
   **/
  int iShutdownWaitInterval = -1;

  /** Tells if this run is part of an automatic connection. */
  boolean iAuto;

  /** Tells if this is part of a testing scenario. */
  boolean iTest;

  /** System properties given with -Dname=value, or null if none. */
  Hashtable iSystemProperties;

    // argument names

    private static final String ACTIVE_CONNECTION_ID_ARG = "-acid";
    private static final String AUTO_ARG = "-auto";
    private static final String CLASSPATH_ARG = "-classpath";
    private static final String DESCRIPTOR_ARG = "-descriptor";
    private static final String ID_ARG = "-msid";
    private static final String JAD_ARG = "-jad";
    private static final String JADENC_ARG = "-jadenc";
    private static final String JAR_ARG = "-jar";
    private static final String INCARNATION_ARG = "-msin";
    private static final String MIDLET_ID_ARG = "-mid";
    private static final String SHUTDOWN_WAIT_INTERVAL_ARG = "-swi";
    private static final String TEST_ARG = "-test";
    private static final String UID_ARG = "-uid";

    /**
     * These two options are recognised only so that parse can skip them together with their
     * values; nothing is stored for them.
     */
    private static final String SUITENAME_ARG = "-suitename";
    private static final String SUITEHASH_ARG = "-suitehash";

    /**
     * -debugger takes no value and -port consumes one; neither changes the parsed result.
     */
    private static final String DEBUGGER_ARG = "-debugger";
    private static final String PORT_ARG = "-port";

    // Application-specific and the predefined system properties
  
    private static final String PROPERTY_ARG = "-D";
    /**
     * Only the first '=' splits a property, so "-Dkey=a=b" yields name "key" and value "a=b".
     */
    private static final String EQUALS = "=";
            
    // Command-line arguments passed to the VM for diagnostic purposes
    // that are silently ignored 

    private static final String ALL_VERBOSE_TYPE = "-traceall";
    private static final String ALLOCATION_VERBOSE_TYPE = "-traceallocation";
    private static final String GC_VERBOSE_TYPE = "-tracegc";
    private static final String DETAILED_GC_VERBOSE_TYPE = "-tracegcverbose";
    private static final String CLASS_VERBOSE_TYPE = "-traceclassloading";
    private static final String DETAILED_CLASS_VERBOSE_TYPE =
                                        "-traceclassloadingverbose";
    private static final String VERIFIER_VERBOSE_TYPE = "-traceverifier";
    private static final String STACKMAPS_VERBOSE_TYPE = "-tracestackmaps";
    private static final String BYTE_CODE_VERBOSE_TYPE = "-tracebytecodes";
    private static final String METHODS_VERBOSE_TYPE = "-tracemethods";
    private static final String DETAILED_METHODS_VERBOSE_TYPE =
                                        "-tracemethodsverbose";
    private static final String STACK_CHUNKS_VERBOSE_TYPE =
                                        "-tracestackchunks";
    private static final String STACK_FRAMES_VERBOSE_TYPE =
                                        "-traceframes";
    private static final String EXCEPTIONS_VERBOSE_TYPE =
                                        "-traceexceptions";
    private static final String EVENTS_VERBOSE_TYPE = "-traceevents";
    private static final String MONITORS_VERBOSE_TYPE = "-tracemonitors";
    private static final String THREADING_VERBOSE_TYPE = "-tracethreading";
    private static final String NETWORKING_VERBOSE_TYPE = "-tracenetworking";
    
    /**
     * Used as a set, with each key equal to its value; lookup is an exact match, so "-tracegc2" is
     * not skipped and reaches unrecognizedArg.
     */
    private static Hashtable sIgnoredArguments = new Hashtable();
   
    static {
      sIgnoredArguments.put(ALL_VERBOSE_TYPE, ALL_VERBOSE_TYPE);
      sIgnoredArguments.put(ALLOCATION_VERBOSE_TYPE, ALLOCATION_VERBOSE_TYPE);
      sIgnoredArguments.put(GC_VERBOSE_TYPE, GC_VERBOSE_TYPE);
      sIgnoredArguments.put(
        DETAILED_GC_VERBOSE_TYPE, DETAILED_GC_VERBOSE_TYPE);
      sIgnoredArguments.put(CLASS_VERBOSE_TYPE, CLASS_VERBOSE_TYPE);
      sIgnoredArguments.put(
        DETAILED_CLASS_VERBOSE_TYPE, DETAILED_CLASS_VERBOSE_TYPE);
      sIgnoredArguments.put(
        VERIFIER_VERBOSE_TYPE, VERIFIER_VERBOSE_TYPE);
      sIgnoredArguments.put(STACKMAPS_VERBOSE_TYPE, STACKMAPS_VERBOSE_TYPE);
      sIgnoredArguments.put(
        BYTE_CODE_VERBOSE_TYPE, BYTE_CODE_VERBOSE_TYPE);
      sIgnoredArguments.put(METHODS_VERBOSE_TYPE, METHODS_VERBOSE_TYPE);
      sIgnoredArguments.put(
        DETAILED_METHODS_VERBOSE_TYPE, DETAILED_METHODS_VERBOSE_TYPE);
      sIgnoredArguments.put(
        STACK_CHUNKS_VERBOSE_TYPE, STACK_CHUNKS_VERBOSE_TYPE);
      sIgnoredArguments.put(
        STACK_FRAMES_VERBOSE_TYPE, STACK_FRAMES_VERBOSE_TYPE);
      sIgnoredArguments.put(
        EXCEPTIONS_VERBOSE_TYPE, EXCEPTIONS_VERBOSE_TYPE);
      sIgnoredArguments.put(EVENTS_VERBOSE_TYPE, EVENTS_VERBOSE_TYPE);
      sIgnoredArguments.put(
        THREADING_VERBOSE_TYPE, THREADING_VERBOSE_TYPE);
      sIgnoredArguments.put(
        MONITORS_VERBOSE_TYPE, MONITORS_VERBOSE_TYPE);
      sIgnoredArguments.put(
        NETWORKING_VERBOSE_TYPE, NETWORKING_VERBOSE_TYPE);
    }
    

  /** @return a parsed arguments structure */
  static Args parse(String[] aArgs) {
    Args args = new Args();

    int argc = aArgs.length;
    int i = 0;

    // i is declared outside the loop so that afterwards it indexes the first argument that was not
    // consumed as an option or option value.
    for (; i < argc; i++) {
      String arg = aArgs[i];

      // For {"-jar","a.jar","Foo","-test"} the loop sets iJar to "a.jar", stops at "Foo" with i =
      // 2, and iMIDletName becomes "Foo"; the trailing "-test" is never read, so iTest stays
      // false.
      if (!arg.startsWith("-")) {
        break;
      }

      // The next element is taken as a value even when it starts with "-", so "-jar -test" sets
      // iJar to "-test".
      String nextArg = (i + 1) < argc ? aArgs[i+1] : null;

      // "-Dfoo" without '=' is not treated as a property and ends in unrecognizedArg.
      if (arg.startsWith(PROPERTY_ARG) && 
          arg.indexOf(EQUALS) != -1) {
        int index = arg.indexOf(EQUALS);
        String name = arg.substring(PROPERTY_ARG.length(), index);
        String value = arg.substring(index + 1);

        if (args.iSystemProperties == null) {
          // The table is created lazily, so iSystemProperties stays null when no property is
          // given; a repeated name replaces the earlier value.
          args.iSystemProperties = new Hashtable(1);
        }

        args.iSystemProperties.put(name, value);

      } else if (sIgnoredArguments.containsKey(arg)) { 
      
      //Do nothing
      
      } else if (ACTIVE_CONNECTION_ID_ARG.equals(arg)) {
        // usage() always throws, so a missing value ends parsing here before the parse step is
        // reached.
        if (nextArg == null) {
          usage();
        }
        try {
          args.iActiveConnectionId = Integer.parseInt(nextArg);
        } catch (NumberFormatException nfe) {
          usage();
        }
        // Skips the consumed value so that the loop's own increment moves to the next option.
        i++;
      } else if (AUTO_ARG.equals(arg)) {
        args.iAuto = true;
      } else if (CLASSPATH_ARG.equals(arg) ||
                 JAR_ARG.equals(arg)) {

        if (nextArg == null) {
          usage();
        }

        // -classpath and -jar set the same field; when both are given, the later one wins.
        args.iJar = nextArg;
        i++;
      } else if (DESCRIPTOR_ARG.equals(arg) ||
                 JAD_ARG.equals(arg)) {

        if (nextArg == null) {
          usage();
        }

        // -descriptor and -jad set the same field; when both are given, the later one wins.
        args.iJad = nextArg;
        i++;
      } else if (ID_ARG.equals(arg)) {
        if (nextArg == null) {
          usage();
        }

        try {
          args.iMIDletSuiteId = Integer.parseInt(nextArg);
        } catch (NumberFormatException nfe) {
          usage();
        }

        i++;
      } else if (INCARNATION_ARG.equals(arg)) {

        if (nextArg == null) {
          usage();
        }

        try {
          args.iMIDletSuiteIncarnation = Integer.parseInt(nextArg);
        } catch (NumberFormatException nfe) {
          usage();
        }

        i++;
      } else if (JADENC_ARG.equals(arg)) {
        // If this option is not used, will default to UTF-8.
        if (nextArg == null) {
          usage();
        }
        args.iJadEncoding = nextArg;
        i++;
      } else if (MIDLET_ID_ARG.equals(arg)) {
        if (nextArg == null) {
          usage();
        }

        try {
          args.iMIDletId = Integer.parseInt(nextArg);
        } catch (NumberFormatException nfe) {
          usage();
        }

        i++;
      } else if (SHUTDOWN_WAIT_INTERVAL_ARG.equals(arg)) {
        if (nextArg == null) {
          usage();
        }

        try {
          // Any int is accepted, including negative values such as "-5".
          args.iShutdownWaitInterval = Integer.parseInt(nextArg);
        } catch (NumberFormatException nfe) {
          usage();
        }

        i++;
      } else if (TEST_ARG.equals(arg)) {
        args.iTest = true;
      } else if (UID_ARG.equals(arg)) {
        if (nextArg == null) {
          usage();
        }

        try {
          args.iMIDletUID = Integer.parseInt(nextArg);
        } catch (NumberFormatException nfe) {
          usage();
        }

        i++;
      } else if (DEBUGGER_ARG.equals(arg)) {
        // ignored
      } else if (PORT_ARG.equals(arg)) {
        // ignored together with its value
        i++;
      } else if (SUITENAME_ARG.equals(arg) || SUITEHASH_ARG.equals(arg)) {
        // ignored together with its value
        i++;
      } else {
          // Any other argument that starts with "-" ends parsing with an exception instead of
          // being skipped.
          unrecognizedArg(arg);
      }
    }

    // When every argument was an option, iMIDletName stays null.
    if (i < argc) {
      args.iMIDletName = aArgs[i];
    }

    return args;
  }


  /**
   * Always throws, so parse never continues past an unknown option.
   */
  private static void unrecognizedArg(String aArg) {
    throw new RuntimeException("Unrecognized argument: " + aArg);
  }

  /**
   * Always throws, which is why the value checks in parse need no return or else branch after
   * calling it.
   */
  private static void usage() {
    throw new RuntimeException("Bad command line");
  }
}
