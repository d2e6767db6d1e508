/*
 * One JAR entry's name, header and data offsets, sizes and compression method.
 */
package com.galrara.midp.runtime;

final class JarMember
    {
    int iHandle;
    Jar iJar;
    String iName;
    int iHeaderOffset;
    int iDataOffset;
    int iCompressionMethod;
    int iCompressedSize;
    int iUncompressedSize;
    }
