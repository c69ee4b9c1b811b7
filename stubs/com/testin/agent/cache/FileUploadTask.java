// Stand-in for the Testin agent's FileUploadTask: uploads one cached file, or with no path every file in
// the cache directory, through CacheManager.
package com.testin.agent.cache;

import java.io.File;

class FileUploadTask implements Runnable {

	private final CacheManager owner;

	private final String filePath;

	FileUploadTask(CacheManager owner, String filePath) {
		this.owner = owner;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		if (filePath != null) {
			owner.uploadCacheFile(filePath);
			return;
		}
		File[] files = new File(owner.cacheDir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			owner.uploadCacheFile(f.getAbsolutePath());
		}
	}
}
