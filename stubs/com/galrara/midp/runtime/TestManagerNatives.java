/*
 * Stand-in for the phone's test manager (TEST mode): hands out the test suites' JARs, one EPOC
 * path a line, from the list file that the setting kvm.tests names (an EPOC or host path), and
 * puts each on the class path.
 */
package com.galrara.midp.runtime;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

import kvm.Agent;
import kvm.Drives;

final class TestManagerNatives {
    private static final Deque<String> sTests = new ArrayDeque<>();

    static boolean _initialize() {
        String list = java.lang.System.getProperty("kvm.tests");
        try {
            for (String line : Files.readAllLines(Drives.hostFile(list).toPath())) {
                if (!line.isBlank()) {
                    sTests.add(line.trim());
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            java.lang.System.err.println("[tests] no list of tests (kvm.tests): " + e);
            return false;
        }
    }

    static String _nextTest() {
        String jar = sTests.poll();
        if (jar != null) {
            try {
                Agent.addToClassPath(jar);
            } catch (IOException e) {
                java.lang.System.err.println("[tests] " + jar + ": " + e);
            }
        }
        return jar;
    }
}
