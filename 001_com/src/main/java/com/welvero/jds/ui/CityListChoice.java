/*
 * Lets the user pick a city from a list parsed from citylist.xml on the class path, then returns
 * its code. Typing in the search box reparses the file: it filters by the typed key, or loads the
 * full list when the box is empty. Tapping an entry that is listed in cityList and has children
 * shows those children. Any other tap returns the entry's code with result code CITYRESULTCODE and
 * closes the screen. The counter i limits opening children to one level.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welvero.jds.pojo.CityCode;
import com.welvero.jds.util.Contents;
import com.welvero.jds.xml.CityCodeXml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityListChoice extends Activity {
	private ListView lvCity;
	private EditText seach;
	private List<CityCode> cityList;
	private Drawable mIconSearchDefault;
	InputStream stream;
	/**
	 * Counts taps since the list was last built from the file. toShow does not reset it, so a
	 * second tap after opening children returns that child's code.
	 */
	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city);

		lvCity = (ListView) findViewById(R.id.lvCity);
		seach = (EditText) findViewById(R.id.edtseach);

		// The file is read through the class loader as a class-path resource.
		stream = this.getClass().getClassLoader().getResourceAsStream("citylist.xml");
		try {
			cityList = CityCodeXml.PullXML(stream);
			toShow(cityList);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		seach.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String name = seach.getText().toString();
					// Each keystroke opens a new stream, because the parser reads through the
					// stream it is given.
					InputStream stream = this.getClass().getClassLoader()
							.getResourceAsStream("citylist.xml");

					if (!name.equals("") && (name != null)) {
						cityList = CityCodeXml.PullXMLByKey(stream, name);
						toShow(cityList);
						// After a search, i starts at 1, so the next tap makes it 2 and returns
						// the tapped entry's code without opening children.
						i = 1;
					} else {
						cityList.clear();
						cityList = CityCodeXml.PullXML(stream);
						toShow(cityList);
						// Reloading the full list resets i, so the first tap can open children
						// again.
						i = 0;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Each entry becomes a map holding its code and name, but only the name is bound, to cityName
	 * in city_item. The click handler reads from the list passed in, so tap positions match the
	 * entries shown.
	 */
	private void toShow(final List<CityCode> list) {
		List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();

		for (CityCode date : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text_index", date.getCode());
			map.put("text_city_name", date.getName());
			item.add(map);
		}
		SimpleAdapter adapte = new SimpleAdapter(this, item, R.layout.city_item,
				new String[] { "text_city_name" }, new int[] { R.id.cityName });

		lvCity.setAdapter(adapte);
		lvCity.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				i++;
				try {
					String name = list.get(arg2).getName();
					// Example: on the full list the first tap takes i from 0 to 1. The top-level
					// entry is found in cityList, so if it has children they are shown. The next
					// tap takes i to 2 and returns the tapped child's code.
					if (isHas(name) && i < 2) {
						if (list.get(arg2).getList().size() > 0) {

							List<CityCode> ls = list.get(arg2).getList();

							toShow(ls);

						} else {
							Intent i = new Intent();
							i.putExtra("code", list.get(arg2).getCode());
							CityListChoice.this.setResult(Contents.CITYRESULTCODE, i);
							CityListChoice.this.finish();
						}
					} else {
						Intent i = new Intent();
						i.putExtra("code", list.get(arg2).getCode());
						CityListChoice.this.setResult(Contents.CITYRESULTCODE, i);
						CityListChoice.this.finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Returns true only when cityList holds an entry whose name equals the given name with spaces
	 * trimmed. Returns false when cityList is null. cityList is not replaced while children are
	 * shown, so it still holds the top-level or searched entries.
	 */
	private boolean isHas(String name) {
		boolean flag = false;
		if (cityList != null) {
			for (CityCode c : cityList) {
				if (c.getName().equals(name.trim())) {
					flag = true;
					break;
				}
			}
		}

		return flag;
	}

}
