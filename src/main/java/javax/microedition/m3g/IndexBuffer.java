package javax.microedition.m3g;

/**
 * <P>IndexBuffer is a container for vertex indices.</P>
 *
 * @see VertexBuffer
 */
public abstract class IndexBuffer extends Object3D
{
    /**
     * Wraps an existing native index buffer.
     */
    IndexBuffer(int aHandle){
        // Passes the native handle on unchanged; this class adds no state of its own.
        super(aHandle);
    }
}
