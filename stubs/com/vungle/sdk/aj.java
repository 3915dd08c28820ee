// Stand-in (Vungle SDK): the cached advert. Its files: b() the video, c() the page before it and
// d() the page after it; the stand-in advert has a video and no pages.
package com.vungle.sdk;

class aj {
	static aj current;
	final Files a = new Files();

	static aj e() {
		return current;
	}

	static class Files {
		String b() {
			return "stand-in-video";
		}

		String c() {
			return null;
		}

		String d() {
			return null;
		}
	}
}
