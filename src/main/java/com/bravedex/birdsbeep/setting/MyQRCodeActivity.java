/*
 * Encodes the stored jid with ZXing's QRCodeWriter into a SIZE by SIZE bit matrix, copies it cell
 * by cell into an int pixel array, and builds and shows an ARGB bitmap from it. A WriterException
 * only logs its stack trace and sets no bitmap.
 */
package com.bravedex.birdsbeep.setting;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the user's own QR code, the bare jid, for another phone to scan; the number is written
 * under it.
 */
public class MyQRCodeActivity extends Common {
	private static final int SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qrcode);
		((TextView) findViewById(R.id.textView1)).setText(R.string.my_qrcode);
		((TextView) findViewById(R.id.tv_number)).setText(getSetting(this, "ccmobileNumber", ""));
		try {
			// Splitting on "/" drops the resource, so "a@host/phone" is encoded as "a@host".
			BitMatrix matrix = new QRCodeWriter().encode(getSetting(this, "user", "").split("/")[0],
					BarcodeFormat.QR_CODE, SIZE, SIZE);
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					// Row-major order: cell (x, y) goes to index y * SIZE + x, so (3, 2) lands at
					// 803.
					pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
			((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
