package com.pelmerex.services;

/**
 * A service whose answer is a file.
 */
public interface IDownloadService extends IService {
}
