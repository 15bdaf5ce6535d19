package ZaldaRia;

/**
 * Receives an archive component's data, overwrite, error, prompt and progress events.
 */
interface ProgressListener
{
  void onData(byte[] data, String fileName, long bytesProcessed, int percent);

  void onOverwrite(String[] path, boolean[] overwrite);

  void onError(String message, int number, int source, String path, boolean[] cancel);

  void onPrompt(int number, boolean[] cancel);

  void onProgress(int percent);
}
