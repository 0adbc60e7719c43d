// Stand-in for the barcode scanner fragment library's ScanResult: wraps the zxing Result of a
// decoded code.
package com.barcode.scanner.fragment.lib;

import com.google.zxing.Result;

public class ScanResult {

	private final Result result;

	public ScanResult(Result result) {
		this.result = result;
	}

	public Result getResult() {
		return result;
	}
}
