/*
 * Unchecked wrapper that keeps the original cause and needs no throws clauses.
 */
package ru.renrafen.pro.storage;

public class StorageException extends RuntimeException {

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }

}
