/*
 * Declares callbacks for byte chunks with an annotation and length, and for coded errors.
 */
package ZaldaRia;

 public interface ChunkSink {
     public void writeChunk(byte[] chunk,String annotation,int length);
     public void reportError(int error,String text);
 }
