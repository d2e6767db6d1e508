package com.galrara.midp.io.protocol.file;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.StreamConnectionEndPoint;
import com.galrara.gcf.URI;
import com.galrara.util.NativeError;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.ConnectionClosedException;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.IllegalModeException;

/*
 * The implementation class for File System API.
 *
 */ 
public class FileConnectionImpl extends StreamConnectionEndPoint implements FileConnection
{
    /**
     * Indicates whether the connection is open or not. 
     */
    private boolean iIsClosed = true;

    /**
     * The last argument passed to the superclass constructor is always true for file connections.
     */
    public FileConnectionImpl(final ConnectionSession aSession, final URI aUri, final int aMode) throws IOException
    {
        super(aSession, aUri, aMode,  true);
    }

    /**
     * Internal function used to open connection.
     * 
     * @param  aUri this is name of the file. It contains path. 
     * @param  aCheckAccess  this flag is used for access checking. Used for
     *                       only for XXXXX_PROPERTY. Otherwise file has read access 
     *                       value of false. And the value of this parameter will be
     *                       ignored.
     * @throws IOException 
     */
    public final void open(final URI aUri, final boolean aCheckAccess) throws IOException
    {
        // Open the file
        int err = _open(iNativePeerHandle, aUri.toString(), iMode, aCheckAccess);

        switch(err)
        {
            // -12 is accepted as well as 0. create() and mkdir() map the same code to a missing
            // path, so a connection may be opened to a target that does not exist yet, and those
            // calls can then make it.
            case 0:
            case -12:
                iIsClosed = false;
                return;
            // Any code not listed here becomes a generic IOException carrying the raw code.
            case NativeError.KErrPermissionDenied:
                throw new SecurityException("Access denied");
            case NativeError.KErrBadName:
            case NativeError.KErrArgument:
                throw new IllegalArgumentException("Uri is not valid");
            case -14:
                throw new IOException("File is already in the use");
            case NativeError.KErrAccessDenied:
                throw new IOException("Access denied");
            default:
                throw new IOException("Opening a connection failed: "+err);
        }
    }

    /**
     * Checks whether this connection is open and able to make I/O transactions.
     * @return true, if this connection is still open and able to make I/O transactions;
     *         otherwise false 
     */
    public synchronized final boolean isOpen()
    {
        return !iIsClosed;
    }

    /**
     * Closes this connection.
     * 
     * @throws IOException 
     */
    public synchronized void close() throws IOException
    {
        // The flag is set only after super.close() returns. If that call throws, the connection
        // still reports itself as open.
        super.close();
        iIsClosed = true;
    }

    /**
     * Opens and returns an input stream for this connection.
     * @return an InputStream for this connection
     */
    public synchronized InputStream openInputStream() throws IOException
    {
        // The mode check comes before the target check, so a write-only connection fails with
        // IllegalModeException even when the target is missing. checkTarget also reports a closed
        // connection as an IOException instead of ConnectionClosedException.
        checkAccess(Connector.WRITE);
        checkTarget(false);
        return super.openInputStream();
    }

    /**
     * Opens and a DataInputStream for this connection.
     * @return an DataInputStream for this connection
     */
    public synchronized DataInputStream openDataInputStream() throws IOException
    {
        checkAccess(Connector.WRITE);
        checkTarget(false);
        return super.openDataInputStream();
    }

    /**
     * Returns an OutputStream that can be used to write to this connection. 
     * @return  the OutputStream for this connection.
     */
    public synchronized OutputStream openOutputStream() throws IOException
    {
        // Output streams pass checkTarget(true), which also rejects targets that are only readable
        // (3 and 6).
        checkAccess(Connector.READ);
        checkTarget(true);
        return super.openOutputStream();
    }    

    /**
     * Returns a DataOutputStream that can be used to write to this connection. 
     * @return  the DataOutputStream for this connection.
     */
    public synchronized DataOutputStream openDataOutputStream() throws IOException
    {
        checkAccess(Connector.READ);
        checkTarget(true);
        return super.openDataOutputStream();
    }    

    /**
     * Returns an OutputStream that can be used to write to this connection.
     * This interface also gives the client a feasibility to get an appendable OutputStream
     * by the byteOffset argument to continue writing at the end of a target file. 
     * When byteOffset is equal to file size, the beginning of the stream is appended. 
     * The parameter must be specified, in some environment it is not allowed to write by the offset beyond 
     * file boundaries.
     * @return  the OutputStream for this connection.
     */
    public synchronized OutputStream openOutputStream(final long aByteOffset) throws IOException
    {
        // The access and target checks run before the offset check. An illegal mode or bad target
        // is reported even when the offset is negative.
        checkAccess(Connector.READ);
        checkTarget(true);

        if(0 > aByteOffset)
        {
            throw new IllegalArgumentException("Value of the parameter cannot be negative");
        }
        
        // The native file position must be set before the stream is opened, because
        // super.openOutputStream() takes no offset. Passing the file size appends to the file.
        int err = _setFilePos(iNativePeerHandle, aByteOffset);

        if(0 != err)
        {
            throw new IOException("Unexpected exception in the creation of the OutputStream");
        }
        
        return super.openOutputStream();
    }

    /**
     * Gets the total size in bytes of the currently accessible file system.
     * @return Total available size in bytes.
     */
    public final long totalSize()
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        // A negative native result comes back as -1, not as an exception.
        return getSizeErrorHandler(_totalSize(iNativePeerHandle));
    }

    /**
     * Gets the currently amount of free space in the currently accessible file 
     * system. 
     * @return Currently free size in bytes.
     */
    public final long availableSize()
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        return getSizeErrorHandler(_availableSize(iNativePeerHandle));
    }

    /**
     * Gets the currently amount of size that is used by all the files in the currently 
     * accessible file system.
     * @return Currently used size by the files in bytes.
     */
    public final long usedSize()
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        return getSizeErrorHandler(_usedSize(iNativePeerHandle));
    }

    /**
     * Gets the size of a directory.
     * @return Currently used size of a directory in bytes.
     */
    public final long directorySize(final boolean includeSubDirs) throws IOException
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        long size = _directorySize(iNativePeerHandle, includeSubDirs);

        // -5 is tested before getSizeErrorHandler runs. Otherwise it would be folded into -1 and
        // the caller would get no exception for a connection opened to a file.
        if(-5 == size)
        {
            throw new IOException("Connection has been opened to the file");
        }

        return getSizeErrorHandler(size);
    }

    /**
     * Gets the size of a file in bytes. 
     * @return Size of a file in bytes. 
     */
    public final long fileSize() throws IOException
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        long size = _fileSize(iNativePeerHandle);

        // Same check as directorySize(), except that -5 here means the target is a directory.
        if(-5 == size)
        {
            throw new IOException("Connection has been opened to the directory");
        }

        return getSizeErrorHandler(size);
    }

    /**
     * Checks if a file is readable. 
     * @return true - is readable. false - is not readable
     */
    public final boolean canRead()
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        int connectionTarget = _getConnectionTarget(iNativePeerHandle);

        // Only target 0 counts as unreadable. Every other value returns true, including 2, 4 and
        // 7, which checkTarget refuses for streams.
        if(0 == connectionTarget)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Checks if a file is writable.
     * @return true - is writable false - is not writable
     */
    public final boolean canWrite()
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        int retValue = _canWrite(iNativePeerHandle);

        if(retValue > 0)
        {
            return true;
        }

        // Negative native results fall through to false, the same as 0.
        if(retValue == 0)
        {
            return false;
        }

        return false;
    }

    /**
     * Checks if a file/folder is hidden. 
     * @return true - is hidden. false - is not hidden. 
     */
    public final boolean isHidden()
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        int retValue = _isHidden(iNativePeerHandle);

        if(retValue > 0)
        {
            return true;
        }

        // Negative native results fall through to false, the same as 0.
        if(retValue == 0)
        {
            return false;
        }

        return false;
    }

    /**
     * Unsupported.
     * @param  readable unused argument
     * @throws IOException if a file connection is closed, or if a file or 
     * directory does not exist. 
     */
    public final void setReadable(final boolean readable) throws IOException
    {
        // No attribute is changed. The call only fails for a closed connection, the wrong mode, or
        // a target that reports 0; negative _exists results pass silently.
        checkConnection();
        checkAccess(Connector.READ);

        int retValue = _exists(iNativePeerHandle);

        if (retValue == 0)
        {
            throw new IOException("File/directory does not exist");
        }
    }

    /**
     * Sets the writable attribute for a file.
     * @param writable a value indicating the writability status.
     * @throws IOException if a file connection is closed, or 
     * if a file or directory does not exist. 
     */
    public final void setWritable(final boolean writable) throws IOException
    {
        checkConnection();
        checkAccess(Connector.READ);

        int connectionTarget = _getConnectionTarget(iNativePeerHandle);

        // Streams are closed before target 3, which checkTarget treats as read-only for output, is
        // made writable. Clearing the flag (writable == false) leaves streams open.
        if(true == writable && 3 == connectionTarget)
        {
            closeStreams();
        }

        int err = _setWritable(iNativePeerHandle, writable, iMode);

        handleSetAttrErrors(err, "setWritable()");
    }

    /**
     * Sets the hidden attribute for a file/folder.
     * @param aHidden a value indicating the hidden status. 
     * @throws IOException
     */
    public final void setHidden(final boolean aHidden) throws IOException
    {
        checkConnection();
        checkAccess(Connector.READ);

        int connectionTarget = _getConnectionTarget(iNativePeerHandle);

        // For target 3 the call returns early when the attribute already matches, so open streams
        // are not closed needlessly. isHidden() repeats the connection and mode checks.
        if(3 == connectionTarget)
        {
            //test if hidden attr already is set
            boolean isHidden = isHidden();

            if(isHidden == aHidden)
            {
                return;
            }
            
            closeStreams();
        }

        int err = _setHidden(iNativePeerHandle, aHidden, iMode);

        handleSetAttrErrors(err, "setHidden()");
    }

    /**
     * Returns an enumeration of all file and folder names in the directory.
     * @return An Enumeration of all file names (String type) in the directory represented 
     * by this connection. A directory contains all subdirectories and files in it. If no 
     * file is found, the enumeration will not have any elements.
     * @throws IOException 
     */
    public final Enumeration list() throws IOException
    {        
        // An empty filter matches everything, and hidden entries are excluded.
        return list("",false);
    }

    /**
     * Returns an enumeration of file and folder names in a directory represented by this
     * connection, filtered based on the specified arguments. Only those file or folder 
     * names which match the filter condition will be returned.
     * @param filter A search pattern string used to filter the output from the directory 
     * entries which match it. The search is case sensitive. A file/directory name will be 
     * included if and only if it matches the filter. A valid filter follows the following rules:
     * - May contain one or more asterisk metacharacters (*) as wildcards, each representing 
     * an arbitrary string of any length, or characters. Multiple wildcards in a filter are 
     * allowed.
     * - An empty string has the same effect as the 'matches all files' wildcard (*).
     * @param includeHidden Controls whether to include hidden files/folders in the output. 
     * If set to true, the output will also include hidden files/folders. Otherwise, attributes 
     * of the file/folder will be examined and hidden files/folders will not be included in the
     * output.
     * @return An Enumeration of all the file name/folder names in the directory represented by
     * this connection, and which matches the filter condition as defined above. A directory 
     * contains all subdirectories and files in it. Only the names which match the filter 
     * condition will be returned. If no matching result is found, the enumeration does not have 
     * any elements.
     * @throws IOException 
     * @throws NullPointerException if filter is null.
     * @throws IllegalArgumentException if filter is invalid as explained above.
     */
    public final Enumeration list(final String filter, final boolean includeHidden) throws IOException
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        // The null check comes after the connection and mode checks, so a closed connection
        // reports that first.
        if(null == filter)
        {
            throw new NullPointerException("Value of the parameter is null");
        }

        byte[] byteArray = null;

        // The native side returns the size of the buffer that _getListData will fill. 0 means no
        // matches; a negative value is an error code.
        int err = _getLenOfBuf(iNativePeerHandle, filter, includeHidden);

        if (err > 0)
        {
            byteArray = new byte[err];
        }
        else if (err == 0)
        {
            return new Vector().elements();
        }
        else
        {
            //error
            handleListError(err);

        }

        // _getListData fills byteArray with the name count and lengths, and returns all names
        // joined into one string. The two are decoded together below.
        String filesStr = _getListData(iNativePeerHandle, byteArray);

        if (null == filesStr)
        {
            throw new IOException("Internal error occurred");
        }

        return getFileNamesFromByteArray(byteArray, filesStr);
    }

    /**
     * Creates the file named by the path represented by this connection.
     * @throws IOException if a file connection is closed, or if a file or directory 
     * already exists, or if the given path does not exist.
     */
    public final void create() throws IOException
    {
        checkConnection();
        checkAccess(Connector.READ);

        int err = _create(iNativePeerHandle, iMode);

        switch(err)
        {
            case 0:
                return;
            case -14:
            case -11:
                throw new IOException("File already exists");
            case -12:
                throw new IOException("Path of the file does not exist");
            case NativeError.KErrPermissionDenied:
                throw new SecurityException("Access denied");
            case -5:
                throw new IOException("Connection has been invoked to a directory");
            default:
                throw new IOException("Unexpected error occurred in the file creation: "+err);
        }
    }

    /**
     * Creates the directory named by this connection.
     * @throws IOException if a file connection is closed, or the given path does not exist , 
     * or if the directory already exists.
     */
    public final void mkdir() throws IOException
    {
        checkConnection();
        checkAccess(Connector.READ);

        int err = _mkdir(iNativePeerHandle, iMode);

        switch(err)
        {
            case 0:
                return;
            case -12:
                throw new IOException("Path of the directory does not exist");
            case -11:
                throw new IOException("Directory already exists");
            case -5:
                throw new IOException("Connection has been invoked on a file");
            default:
                throw new IOException("Unexpected error occurred in the directory creation"+err);
        }
    }

    /**
     * Checks if the file or directory represented by this connection exists.
     * @return true if the file or directory represented by this connection exists, 
     * false otherwise.
     */
    public final boolean exists()
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        int retValue = _exists(iNativePeerHandle);

        if(retValue> 0)
        {
            return true;
        }

        if(retValue == 0)
        {
            return false;
        }

        if(NativeError.KErrPermissionDenied == retValue)
        {
            throw new SecurityException("Access denied");
        }

        return false;
    }

    /**
     * Checks if this connection is a directory or a file.
     * @return true if this connection is a directory, false otherwise
     */
    public final boolean isDirectory()
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        return _isDirectory(iNativePeerHandle);
    }

    /**
     * Deletes directories of files which connection is set and are empty. 
     * @throws IOException if a file or directory does not exist. 
     */
    public final void delete() throws IOException
    {
        checkConnection();
        checkAccess(Connector.READ);

        // Streams are closed first so this connection's own handles do not keep the target in use
        // during deletion.
        closeStreams();

        int err = _delete(iNativePeerHandle);

        switch(err)
        {
            case 0:
                return;
            case NativeError.KErrPermissionDenied:
                throw new SecurityException("Access denied");
            case -5:
                throw new IOException("Mode of the file is read-only");
            case -18:
                throw new IOException("File or directory does not exist");
            case -43:
                throw new IOException("Directory is not empty");
            // -14 is ambiguous, so the message is chosen by asking again whether the target is a
            // directory.
            case -14:
                if (_isDirectory(iNativePeerHandle))
                {
                    throw new IOException("Directory is not empty"); 
                }
                else
                {
                    throw new IOException("File is already in the use");                     
                }
            default:
                throw new IOException("Unexpected error in the file or directory deletion: "+err);
        }
    }

    /**
     * Renames a file or directory.
     * @param newName The new name of the file.
     * @throws IOException if a file connection is closed, or a file or directory of the 
     * new name already exists, or null string is given as the new name.
     */
    public synchronized final void rename(final String newName) throws IOException
    {
        // The null check comes before checkConnection, so null throws NullPointerException even on
        // a closed connection.
        if(null == newName)
        {
            throw new NullPointerException("File name cannot be empty");
        }

        checkConnection();
        checkAccess(Connector.READ);

        // Check validity of the file/directory name
        int err = _validateName(iNativePeerHandle, newName);

        // Result 1 means no rename is carried out. Streams are still closed, so they end in the
        // same state as after a real rename.
        if(1 == err)
        {
            // Close streams and return without renaming.
            closeStreams();
            return;
        }

        // An invalid name throws here, before closeStreams(), which leaves the streams open.
        handleRenamingErrors(err);
        // Before rename close streams
        closeStreams();

        err = _rename(iNativePeerHandle, iMode);

        handleRenamingErrors(err);
    }

    /**
     * Truncates the file at the given byte offset.
     * @param byteOffset The byte offset to truncate the file to.
     * @throws IOException if a file connection is closed, or a file or directory does not 
     * exist, or the mode of the file is read-only.
     * @throws IllegalArgumentException if a negative byteOffset is given.
     */
    public synchronized final void truncate(final long byteOffset) throws IOException
    {
        // The offset is checked before the connection, so a negative offset throws
        // IllegalArgumentException even on a closed connection.
        if(byteOffset < 0)
        {
            throw new IllegalArgumentException("Argument value cannot be negative");
        }

        checkConnection();
        checkAccess(Connector.READ);

        // Buffered bytes are flushed to the file before truncation. Otherwise they could be
        // written after the cut and extend the file past byteOffset.
        if(null != iOutputStream)
        {
            iOutputStream.flush();
        }
        
        if(null != iDataOutputStream)
        {
            iDataOutputStream.flush();
        }

        int err = _truncate(iNativePeerHandle, byteOffset);
        
        switch(err)
        {
            case 0:
                return;
            case -5:
                throw new IOException("Connection has been invoked to the directory");
            case -2:
                throw new IOException("File is in the read-only mode");
            case -14:
                throw new IOException("File is already in the use");
            case -18:
                throw new IOException("File does not exist");
            case NativeError.KErrPermissionDenied:
                throw new SecurityException("Access denied");
            default:
                throw new IOException("Truncating a file failed. Error code: "+err);
        }
    }
    
    /**
     * Replaces the file or directory that this connection represents with another file or 
     * directory. All the file or directory manipulation methods invoked after this method 
     * are performed on the target file or directory.
     * @param fileName - the new name of the new file/directory to which the connection 
     * is set to. This must not contain a drive or path name.
     * @throws IOException if a file connection is closed, or the filename is invalid.
     * @throws NullPointerException if filename is null.
     * @throws IllegalArgumentException if filename contains a drive or path name.
     */
    public synchronized final void setFileConnection(final String fileName) throws IOException
    {
        // There is no checkAccess call here: switching the target is allowed in every mode.
        checkConnection();

        if(null == fileName)
        {
            throw new NullPointerException("File/dir name cannot be empty");
        }

        int err = _setFileConnection(iNativePeerHandle, fileName, iMode);
        
        switch(err)
        {
            case 0:
                // The security prompt appears only after the native side accepts the new name, and
                // before the endpoint is moved to it.
                Protocol.showSecurityPrompt(getName(), iMode);
                break;
            case -12:
            case NativeError.KErrNotFound:
                throw new IllegalArgumentException("A new connection target does not exists");
            case NativeError.KErrArgument:
                throw new IllegalArgumentException("File name cannot contains path");
            case NativeError.KErrPermissionDenied:
                throw new SecurityException("Access denied");
            case NativeError.KErrBadName:
                throw new IOException("A file name is invalid");
            case -5:
                throw new IOException("File connection has been opened on a file");
            default:
                throw new IOException("Setting a new file connection failed. Error code: "+err);
        }
        
        // If this step fails, the native peer has already accepted the new name from
        // _setFileConnection.
        err = _setEndpointToNewValue(iNativePeerHandle);
        
        if(0 != err)
        {
            throw new IOException("Setting connection failed for unexpected error: "+err);
        }
    }

    /**
     * Gets the file or directory name that this connection represents.
     * @return the name of the file or directory this connection represents
     */
    public final String getName()
    {
        // No connection check is made, so the name can be read after close(). A null from the
        // native side becomes an empty string.
        String retStr = _getName(iNativePeerHandle);

        if (null == retStr)
        {
            return new String("");
        }

        return retStr;
    }

    /**
     * Gets the path of the file or directory that this connection represents.
     * @return the root of the file or directory this connection represents
     */
    public final String getPath()
    {
        // Same null handling as getName(), and it also works on a closed connection.
        String retStr = _getPath(iNativePeerHandle);

        if (null == retStr)
        {
            return new String("");
        }

        return retStr;
    }

    /**
     * Gets the URL of the file or directory that this connection represents.
     * @return the URL of the file or directory this connection represents
     */
    public final String getURL()
    {
        // Same null handling as getName(), and it also works on a closed connection.
        String retStr = _getURL(iNativePeerHandle);

        if (null == retStr)
        {
            return new String("");
        }

        return retStr;
    }

    /**
     * Returns the time that the file represented by this connection was last modified.
     * @return the time the file represented by this connection was last modified, 
     * measured in milliseconds since the epoch (00:00:00 GMT, January 1, 1970), or 
     * 0L if the file does not exist.
     */
    public final long lastModified()
    {
        checkConnection();
        checkAccess(Connector.WRITE);

        long retValue = _lastModified(iNativePeerHandle);

        // Any negative native result maps to 0, which the contract uses for a file that does not
        // exist.
        if(retValue < 0)
        {
            return 0;
        }

        return retValue;
    }

    /**
    * Reads a byte array and puts its contents into an Enumeartion object.
    * 
    * @throws IOException
    *  
    * @param     aByteArray a byte array that contains the listed file name lengths
    * @param     aFileString a string that contains the concatenated file names
    * @return  the Enumeration for listed files
    */
    public static Enumeration getFileNamesFromByteArray(final byte[] aByteArray,final String aFileString) throws IOException
    {
        DataInputStream dis = null;

        try
        {
            // create input stream around a byte array
            dis = new DataInputStream(new ByteArrayInputStream(aByteArray));

            // read the number of files
            int numOfFiles = dis.readInt();

            // Fill the vector with filename
            Vector tmpVector =  new Vector(numOfFiles);

            //iterative variables
            String fileName = null;
            int fileNameLen = 0;
            int startIndex = 0;

            for(int i = 0;i < numOfFiles;i++)
            {
                fileNameLen = dis.readInt();
                // If the lengths add up to more than aFileString.length(), substring throws
                // StringIndexOutOfBoundsException.
                fileName = aFileString.substring(startIndex, startIndex + fileNameLen);
                startIndex += fileNameLen;
                tmpVector.addElement(fileName);
            }

            return tmpVector.elements();

        }

        finally
        {
            // Errors from close() are discarded so they cannot replace the result or the exception
            // already in flight.
            try
            {
                if(null != dis)
                {
                    dis.close();
                }
            }
            catch (Exception e) {}        
        }
    }

    /**
     * Every negative value collapses to -1; for example, -18 becomes -1. Non-negative sizes pass
     * through unchanged.
     */
    private long getSizeErrorHandler(final long aSize)
    {
        if(aSize < 0)
        {
            return -1;
        }

        return aSize;
    }

    /**
     * ConnectionClosedException is unchecked, so methods that declare no exceptions can call this.
     */
    private void checkConnection()
    {
        if(true == iIsClosed)
        {
            throw new ConnectionClosedException("Connection has been closed.");
        }
    }

    private void handleSetAttrErrors(int err, String aOperName) throws IOException
    {
        switch(err)
        {
            case 0:
                return;
            case -14:
                throw new IOException("File is already in the use");
            case -18:
                throw new IOException("File/Directory doesn't exist");
            case NativeError.KErrPermissionDenied:
                throw new SecurityException(aOperName+" is not allowed");
            default:
                throw new IOException("Setting a file/directory attribute failed"+err);
        }
    }

    /**
     * aMode names the one mode that forbids the call: 2 (Connector.WRITE) for reads and 1
     * (Connector.READ) for writes. 3 (Connector.READ_WRITE) passes both.
     */
    private void checkAccess(int aMode) throws IllegalModeException
    {
        if(iMode == aMode)
        {
            throw new IllegalModeException("Illegal mode for this operation call");
        }
    }

    private void handleListError(final int aErr) throws IOException
    {
        switch(aErr)
        {
            case NativeError.KErrBadName:
            case NativeError.KErrArgument:
                throw new IllegalArgumentException("Parameter contains illegal data");
            case -5:
                throw new IOException("Connection has not been invoked to the directory");
            case -18:
                throw new IOException("Directory doesn't exist");
            default:
                throw new IOException("I/O error occurred: "+aErr);
        }
    }

    /**
     * The target values group as follows. 1 and 5 allow both directions. 3 and 6 allow input only.
     * 2 and 4 are not a file. 0 is missing. 7 and -14 are in use.
     */
    private void checkTarget(boolean aOutputStream) throws IOException
    {
        if(true == iIsClosed)
        {
            throw new IOException("Connection has been closed");
        }

        int ret = _getConnectionTarget(iNativePeerHandle);

        switch(ret)
        {
            case 0:
                throw new IOException("File does not exist");
            case 1:
            case 5:
                break;
            case 2:
            case 4:
                throw new IOException("Connection has not been invoked to the file");
            case 3:
            case 6:
                if(aOutputStream)
                {
                    throw new IOException("Write connection established to the read only file");
                }		
                break;
            case 7:
                throw new IOException("File is used by other application");
            case -14:
                throw new IOException("File is already in the use");
            default:
                throw new IOException("Opening a stream failed: "+ret);
        }
    }

    private void handleRenamingErrors(int aErr) throws IOException
    {
        switch(aErr)
        {	
            case 0:
                return;
            case NativeError.KErrArgument:
                throw new IllegalArgumentException("A new file name contains path");
            case -11:
                throw new IOException("File/directory already exists");
            case -14:
                throw new IOException("File is already in the use");
            case -18:
                throw new IOException("File connection has not been opened");
            case NativeError.KErrBadName:
                throw new IOException("A file name is invalid");
            case NativeError.KErrPermissionDenied:
                throw new SecurityException("Access denied");
            default:
                throw new IOException("Renaming failed. Error code: "+aErr);
        }
    }

    /**
     * The streams are closed in order. If one close() throws, the later streams stay open.
     */
    private synchronized void closeStreams() throws IOException
    {
        if(null != iOutputStream)
        {
            iOutputStream.close();
        }		

        if(null != iDataOutputStream)
        {
            iDataOutputStream.close();
        }

        if(null != iInputStream)
        {
            iInputStream.close();
        }		

        if(null != iDataInputStream)
        {
            iDataInputStream.close();
        }
    }

    protected void initializeReadData()
    {
        // The native read buffer is prepared before the Java input streams are created on top of
        // it.
        _initializeReadData(iNativePeerHandle);
        initializeInputStreams();
    }

    protected void initializeWriteData()
    {
        // The native write buffer is prepared before the Java output streams are created on top of
        // it.
        _initializeWriteData(iNativePeerHandle);
        initializeOutputStreams();
    }

    protected void waitForCompletion()
    {
        iReadOperation.waitForCompletion();
    }

    /* Native methods for FileConnection interface */
    private native int _open(int aHandle, String aUri, int aMode, boolean aCheckAccess);
    private native boolean _isOpen(int aHandle);
    private native long _totalSize(int aHandle);
    private native long _availableSize(int aHandle);
    private native long _usedSize(int aHandle);
    private native long _directorySize(int aHandle, boolean aIncludeSubDirs);
    private native long _fileSize(int aHandle);
    private native int _canWrite(int aHandle);
    private native int _isHidden(int aHandle);
    private native int _setWritable(int aHandle, boolean aWritable, int aMode);
    private native int _setHidden(int aHandle, boolean aHidden,int aMode);
    private native int _getLenOfBuf(int aHandle, String aFilter,boolean aIncludeHidden);
    private native String _getListData(int aHandle, byte[] aBuffer);
    private native int _create(int aHandle, int aMode);
    private native int _mkdir(int aHandle, int aMode);
    private native int _exists(int aHandle);
    private native boolean _isDirectory(int aHandle);
    private native int _delete(int aHandle);
    private native int _validateName(int aHandle, String aName);
    private native int _rename(int aHandle, int aMode);
    private native int _truncate(int aHandle, long aByteOffset);
    private native int _setFileConnection(int aHandle, String aFileName, int aMode);
    private native int _setEndpointToNewValue(int aHandle);
    private native String _getName(int aHandle);
    private native String _getPath(int aHandle);
    private native String _getURL(int aHandle);
    private native long _lastModified(int aHandle);
    private native int _setFilePos(int aHandle, long aByteOffset);
    private native int _getConnectionTarget(int aHandle);
    private native int _initializeReadData(int aHandle);
    private native int _initializeWriteData(int aHandle);
}
