package com.syvitra.dfu;

/**
 * What DfuManager reports while it uploads a firmware image; the calls may come on a Bluetooth
 * thread.
 */
public interface DfuManagerCallbacks {

	/** The bootloader has accepted the image size and the first packets are going out. */
	void onFileTransferStarted();

	/** Bytes of the image the bootloader has received so far. */
	void onFileTranfering(long sizeTransfered);

	/** The image is validated and activated; the link is closed. */
	void onFileTransferCompleted();

	/** 1: the image is missing or unreadable; 2: a write failed or the bootloader refused. */
	void onError(int error);
}
