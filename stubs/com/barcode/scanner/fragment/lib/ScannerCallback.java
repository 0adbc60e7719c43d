// Stand-in for the barcode scanner fragment library's ScannerCallback: told of each decoded code.
package com.barcode.scanner.fragment.lib;

public interface ScannerCallback {
	void onScanResult(ScanResult result);
}
