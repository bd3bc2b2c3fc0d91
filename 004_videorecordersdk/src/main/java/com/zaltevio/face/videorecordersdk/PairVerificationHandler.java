package com.zaltevio.face.videorecordersdk;

import java.util.List;

public interface PairVerificationHandler {

  // Call back result of pair verification finished
  void onPairVerificationResult(float pairVerificationScore, String pairVerificationResult);

  /**
   * Values for errorCode in onPairVerificationEnded. Only PAIR_VERIFY_SUCC (0) marks success.
   */
  int PAIR_VERIFY_SUCC = 0;
  // Error caused by pair verification sdk
  int SDK_ERROR = 1;
  // Error caused by pair verification server
  int SERVER_ERROR = 2;
  // Error caused by network
  int NETWORK_ERROR = 3;
  // Should not send request to pair verify
  int REQUEST_NOT_SENT = 4;


  void onPairVerificationEnded(int errorCode, int stepResultFlag, float score, String failImageType, List<byte[]> failedImages);

}
