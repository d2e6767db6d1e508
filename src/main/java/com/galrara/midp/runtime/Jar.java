package com.galrara.midp.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A collection of zero or more members held in a JAR file.
 */
final class Jar extends NativeFile
    {

    ////////////////////////////////////////
    //
    // Lifecycle
    //
    ////////////////////////////////////////

    void open(String aName) throws IOException
        {
        // The central directory is read once here, so a bad archive fails at open rather than at
        // first lookup.
        super.open(aName);
        load();
        }

    ////////////////////////////////////////
    //
    // Operations
    //
    ////////////////////////////////////////

    /**
     * Returns the manifest held in this JAR.
     *
     * @return  the manifest, or <tt>null</tt> if there is none
     * @throws  IOException if there is a problem reading the JAR
     */
    InputStream getManifest() throws IOException
        {
        return getMember("META-INF/MANIFEST.MF", true);
        }

    /**
     * Returns a stream for the specified member of this <tt>Jar</tt>.
     *
     * @param   aName the name of a member in this <tt>Jar</tt>
     * @return  a stream for the specified member or <tt>null</tt> if no
     *          <tt>JarMember</tt> within this <tt>Jar</tt> has the supplied
     *          name
     * @throws  IOException if a problem occurs while accessing the
     *          <tt>Binary</tt> by the returned stream
     */
    InputStream getMember(String aName) throws IOException
        {
        return getMember(aName, false);
        }

    /**
     * Returns a stream for the specified member of this <tt>Jar</tt>.
     *
     * The <b><tt>ignoreCase</tt></b> option specifies whether to ignore the
     * case of the specified member name when searching for a member in this JAR.
     *
     * @param   aName       the name of a member in this <tt>Jar</tt>
     * @param   aIgnoreCase if <tt>true</tt>, the case of the specified member
     *                      name is ignored
     * @return  a stream for the specified member or <tt>null</tt> if no
     *          <tt>JarMember</tt> within this <tt>Jar</tt> has the supplied
     *          name (subject to aIgnoreCase)
     * @throws  IOException if a problem occurs while accessing the
     *          <tt>Binary</tt> available via the returned stream
     */
    InputStream getMember(String aName, boolean aIgnoreCase)
        throws IOException
        {
        InputStream looseSearchIS = null;

        if (aIgnoreCase)
            {
            // Both sides are upper-cased, so "meta-inf/manifest.mf" matches
            // "META-INF/MANIFEST.MF".
            aName = new String(aName.toUpperCase());
            }

        int count = iMembers.size();

        for (int i = 0; i < count; i++)
            {
            JarMember member = (JarMember)iMembers.elementAt(i);

            String memberName = member.iName;

            if (aIgnoreCase)
                {
                memberName = memberName.toUpperCase();
                }

            // An exact name match wins even if a suffix match was found earlier in the directory.
            if (aName.equals(memberName))
                {
                // A data offset of 0 means the local header has not been read yet. Real data
                // always starts at least 30 bytes in, so 0 is never a valid offset.
                if (member.iDataOffset == 0)
                    {
                    initialize(member);
                    }

                return makeInputStream(member);
                }
            else if ((looseSearchIS == null) && memberName.endsWith(aName))
                {
                if (member.iDataOffset == 0)
                    {
                    initialize(member);
                    }

                looseSearchIS = makeInputStream(member);
                }
            }

        // Null when neither an exact nor a suffix match was found.
        return looseSearchIS;
        }

    ////////////////////////////////////////
    //
    // Implementation
    //
    ////////////////////////////////////////

    private void initialize(JarMember aMember) throws IOException
        {
        // Origin 0 seeks to an absolute position. Origin 1, used elsewhere, skips relative to the
        // current position.
        seek(aMember.iHeaderOffset, SET);

        // check local file header signature
        if (readInt() != 0x04034B50)
            {
            // The offset from the central directory does not point at a local file header.
            throw new IOException();
            }

        readUnsignedShort();  // version needed to extract
        readUnsignedShort();  // general purpose bit flag
        readUnsignedShort();  // compression method
        readUnsignedShort();  // last mod file time
        readUnsignedShort();  // last mod file date

        readInt(); // crc-32

        readInt(); // compressed size
        readInt(); // uncompressed size

        // The local name and extra lengths can differ from the central directory copies, so they
        // are read from the local header here.
        int fileNameLength  = readUnsignedShort();
        int extraFieldLength = readUnsignedShort();

        // The fixed local header is 30 bytes: 4 signature, 5 shorts, 3 ints and 2 length shorts. A
        // header at 100 with a 20-byte name and no extra field gives data at 150.
        aMember.iDataOffset =
            (aMember.iHeaderOffset + 30 + fileNameLength + extraFieldLength);
        }

    private void load() throws IOException
        {
        // Shared scratch buffer for every int and short read and for names up to 128 bytes.
        iBuffer = new byte [128];

        loadMembers(readCentralDirectoryTrailer(findCentralDirectoryTrailer()));
        }

    /**
     * Returns the offset within the binary of the end of central directory
     * record
     */
    private int findCentralDirectoryTrailer() throws IOException
        {
        // Assumes the end record is the last 22 bytes. An archive with a trailing comment fails
        // the signature test and throws.
        int offset = length() - 22;

        seek(offset, SET);
        getBytes(iBuffer, 4);

        if (iBuffer[0] == 0x50 && iBuffer[1] == 0x4b &&
            iBuffer[2] == 0x05 && iBuffer[3] == 0x06)
            {
            return offset;
            }

        throw new IOException();
        }

    /**
     * The entry count is a 16-bit field, so at most 65535 entries. The returned central directory
     * offset is the absolute start, because origin 0 is used with it.
     */
    private int readCentralDirectoryTrailer(int aOffset) throws IOException
        {
        // skip signature
        seek(aOffset + 4, SET);

        // number of this disk
        readUnsignedShort();

        // number of the disk with the start of the central directory
        readUnsignedShort();

        // total number of entries in the central directory on this disk
        readUnsignedShort();

        // total number of entries in the central directory
        iMemberCount = readUnsignedShort();

        // size of the central directory
        readInt();

        // offset of start of central directory, relative to start of
        // archive
        return readInt();
        }

    private void loadMembers(int aOffset) throws IOException
        {
        seek(aOffset, SET);

        iMembers = new Vector();

        for (int i = 0; i < iMemberCount; i++)
            {
            readCentralDirectoryHeader();
            }
        }

    private void readCentralDirectoryHeader() throws IOException
        {
        // check central directory header signature
        if (readInt() != 0x02014B50)
            {
            throw new IOException();
            }

        readUnsignedShort();  // version made by
        readUnsignedShort();  // version needed to extract
        readUnsignedShort();  // general purpose bit flag 

        int compressionMethod = readUnsignedShort();

        // Skips modification time, date and CRC-32.
        seek(8, CURRENT);

        int compressedSize      = readInt();
        int uncompressedSize    = readInt();
        int fileNameLength      = readUnsignedShort();
        int extraFieldLength    = readUnsignedShort();
        int fileCommentLength   = readUnsignedShort();

        // Skips disk number start, internal attributes and external attributes.
        seek(8, CURRENT);

        int headerOffset = readInt();

        int fileNameBufferLength = iBuffer.length;

        // Names that fit reuse iBuffer. The String must be built before the next readInt or
        // readUnsignedShort overwrites it.
        byte[] fileNameBuffer =
            (fileNameLength > fileNameBufferLength)
            ? new byte [fileNameLength]
            : iBuffer;

        getBytes(fileNameBuffer, fileNameLength);

        // Keeps the stream aligned on the next central directory header.
        seek((extraFieldLength + fileCommentLength), CURRENT);

        // Ignore class members
        if (!isClassMember(fileNameBuffer, fileNameLength))
            {
            // Entries ending in ".class" are never stored, so getMember cannot return class files.
            // iMembers can therefore be shorter than iMemberCount.
            JarMember member = new JarMember();
            member.iJar = this;
            // Decodes the name bytes with the platform default charset.
            member.iName = new String(fileNameBuffer, 0, fileNameLength);
            member.iHeaderOffset = headerOffset;
            member.iCompressionMethod = compressionMethod;
            member.iCompressedSize = compressedSize;
            member.iUncompressedSize = uncompressedSize;

            iMembers.addElement(member);
            }
        }

    private boolean isClassMember(byte[] aRawName, int aLength)
        {
        int i = aLength;

        // The name needs more than 6 bytes, so a bare ".class" is kept as a member. The test is
        // case-sensitive, so ".CLASS" is also kept.
        if(i > 5		        &&
            aRawName[--i] == 's' &&
            aRawName[--i] == 's' &&
            aRawName[--i] == 'a' &&
            aRawName[--i] == 'l' &&
            aRawName[--i] == 'c' &&
            aRawName[--i] == '.'
            )
            {
            return true;
            }

        return false;
        }

    private InputStream makeInputStream(JarMember aMember) throws IOException
        {
        // compression method 8 is deflated, anything else is read as stored
        return
            (aMember.iCompressionMethod == 8)
            ? new NativeInputStream(
                new DeflatedJarMemberByteSource(
                    iHandle,
                    aMember.iDataOffset,
                    aMember.iCompressedSize,
                    aMember.iUncompressedSize
                    ),
                aMember.iUncompressedSize
                )
            : new NativeInputStream(
                new StoredJarMemberByteSource(
                    iHandle,
                    aMember.iDataOffset,
                    aMember.iUncompressedSize
                    ),
                aMember.iUncompressedSize
                )
            ;
        }

    /**
     * Little-endian. Bytes 50 4B 03 04 give 0x04034B50. Values of 2^31 and above come back
     * negative.
     */
    private int readInt() throws IOException
        {
        getBytes(iBuffer, 4);

        return
            ((iBuffer [3] & 0xFF) << 24) +
            ((iBuffer [2] & 0xFF) << 16) +
            ((iBuffer [1] & 0xFF) << 8) +
            ((iBuffer [0] & 0xFF))
            ;
        }

    /**
     * Little-endian, in the range 0 to 65535.
     */
    private int readUnsignedShort() throws IOException
        {
        getBytes(iBuffer, 2);

        return
            ((iBuffer [1] & 0xFF) << 8) +
            ((iBuffer [0] & 0xFF))
            ;
        }

    private Vector iMembers;
    private int iMemberCount;
    private byte[] iBuffer;
    }
