/*
 * Reads a product code from an NFC tag and opens the NFC product screen with it. A tag arrives
 * either in the intent that launched the activity or, while the activity is in front, through
 * foreground dispatch, which onResume enables and onPause disables. Dispatched tags reach
 * onNewIntent, and both paths go through readTag. On a device without NFC the screen only shows a
 * notice.
 */
package com.fennetra.tmzs.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.fennetra.tmzs.R;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 读取NFC标签：标签的NDEF消息中的商品码打开商品信息界面
 */
public class NFCActivity extends PublicActivity {

	private NfcAdapter nfcAdapter;
	private TextView nfcTest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initUtil(this, this);
		setContentView(R.layout.activity_nfc);
		nfcTest = (TextView) findViewById(R.id.nfcTest);
		findViewById(R.id.nfc_btn_back_).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NFCActivity.this.finish();
			}
		});
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Without NFC hardware the adapter stays null, and every later use checks for that.
		if (nfcAdapter == null) {
			nfcTest.setText("本机不支持NFC");
		}
		readTag(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			// FLAG_SINGLE_TOP makes a dispatched tag reach onNewIntent of this instance instead of
			// starting a new one. FLAG_MUTABLE lets the system fill in the tag extras. The null
			// filters and tech lists send every tag to this activity.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, NFCActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
					PendingIntent.FLAG_MUTABLE);
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			// Dispatch must be disabled before the activity leaves the foreground; pairing this
			// with onResume keeps the two calls balanced.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readTag(intent);
	}

	/**
	 * 取出标签中第一条文本记录作为商品码；没有时提示
	 */
	private void readTag(Intent intent) {
		Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		// Intents without NDEF messages, such as a plain launch, are ignored without any notice.
		if (messages == null) {
			return;
		}
		String productCode = "";
		// Only the first message is read. Its records are tried in order until one yields
		// non-blank text.
		for (NdefRecord record : ((NdefMessage) messages[0]).getRecords()) {
			byte[] payload = record.getPayload();
			if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
					&& Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
				// Text record: a status byte holding the language code's length, the code, then the text.
				int skip = 1 + (payload[0] & 0x3f);
				productCode = new String(payload, skip, payload.length - skip,
						Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16"));
			} else if (record.getTnf() == NdefRecord.TNF_MIME_MEDIA) {
				// A MIME record's whole payload is read as UTF-8. Other record types leave
				// productCode as it was, which is blank at that point.
				productCode = new String(payload, Charset.forName("UTF-8"));
			}
			productCode = productCode.trim();
			if (!productCode.equals("")) {
				break;
			}
		}
		if (productCode.equals("")) {
			nfcTest.setText("标签中没有商品码");
			return;
		}
		Intent productIntent = new Intent(this, ProductInfoNFCActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("productCode", productCode);
		bundle.putString("batch", "");
		bundle.putString("scan", "scan");
		bundle.putString("codeFormat", "NFC");
		productIntent.putExtras(bundle);
		startActivity(productIntent);
	}
}
