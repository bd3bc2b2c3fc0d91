/*
 * Declares the contract for asking the backend whether a user exists, with the outcome reduced to
 * one of four enum values. A socket timeout is the one failure reported as an exception rather
 * than as a result value.
 */
package com.zaltevio.face.videorecordersdk.backend;

import java.net.SocketTimeoutException;

/**
 * User existance class for judging user existance
 */

public interface UserExistanceIf {
    /**
     * Service response codes
     *
     * OK              exist
     * NO_USER         user doesn't exist
     * NO_DATABASE_IMAGE    user dosn't have dabase image
     * OTHER           any other result
     */
    public enum UserExistanceResult {
        OK,
        NO_USER,
        NO_DATABASE_IMAGE,
        OTHER
    }

    /**
     * Query whether the user exists or not
     *
     * @param userId The user ID
     * @return Query status
     *
     * @throws SocketTimeoutException
     *         Socket timeout exception
     */
    UserExistanceResult exist(String userId) throws SocketTimeoutException;
}
