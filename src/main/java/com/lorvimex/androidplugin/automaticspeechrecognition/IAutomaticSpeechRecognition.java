/*
 * Callbacks through which the controller reports state changes, hypotheses, the file result,
 * errors and timeouts to the host.
 */
package com.lorvimex.androidplugin.automaticspeechrecognition;

public interface IAutomaticSpeechRecognition {
  public void HandleStart();
  public void HandleReady();
  public void HandleFile();
  public void HandleMic();
  public void HandlePartialResult(String hypothesis);
  public void HandleResult(String hypothesis);
  public void HandlePostResult(String result);
  public void HandleError(String e);
  public void HandleTimeout();
}
