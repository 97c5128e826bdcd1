/*
 * Creates an UpdateSignalsRequest builder from a caller-supplied Uri through one static factory
 * method.
 */
package app.signals;

import android.adservices.signals.UpdateSignalsRequest;
import android.net.Uri;

public final class SignalsRequestFactory {

  public static UpdateSignalsRequest.Builder newBuilder(Uri resolvedUri) {
    return new UpdateSignalsRequest.Builder(resolvedUri);
  }
}
