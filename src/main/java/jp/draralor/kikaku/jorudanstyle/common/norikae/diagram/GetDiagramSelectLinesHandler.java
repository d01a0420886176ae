/*
 * SAX handler that turns a select-lines XML response into GetDiagramSelectLinesAPIData records.
 * SELECTLINE elements nest: an outer one carrying a diffgr:id attribute wraps each record, and an
 * inner one without that attribute holds the selected line text. startElement flags the inner one,
 * so its end tag stores the text, while the outer end tag copies all pending fields into a new
 * record. Text is buffered and cleared at each end tag, and pending fields persist across records.
 * DIRECTIONNAME is not read, so records carry a null directionName.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class GetDiagramSelectLinesHandler extends DefaultHandler {
	private String tagRosenName;          //ROSENNAME
	private int tagRosenNo;               //ROSENNO
	private String tagRosenImmutableID;   //ROSENIMMUTABLEID
	private String tagRosenAdd;           //ROSENADD
	private String tagLineName;           //LINENAME
	private String tagLineType;           //LINETYPE
	private int tagFromDiagramType;       //FROMDIAGRAMTYPE
	private Date tagFromTime;              //FROMTIME
	private String tagSelectLine;         //SELECTLINE	
	private String tagFromEkiName;        //FROMEKINAME
	private String tagToEkiName;          //TOEKINAME
	private Date tagToTime;                //TOTIME
	
	private final StringBuilder sb;
	private final List<GetDiagramSelectLinesAPIData> diagrams;
	private final SimpleDateFormat dateFormat;

	/**
	 * True between an inner SELECTLINE start and its end; it decides whether a SELECTLINE end tag
	 * stores text or emits a record.
	 */
	private Boolean inSelectLineInner = false;		//SELECTLINEタグが入れ子になっている場合
	
	public GetDiagramSelectLinesHandler() {
		super();
		sb = new StringBuilder();
		diagrams = new ArrayList<GetDiagramSelectLinesAPIData>();
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		sb.append(new String(ch, start, length));
	}


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Example: the outer start has diffgr:id, so the flag stays false; the inner start lacks
		// it, so the flag becomes true; the inner end stores the text and resets the flag; the
		// outer end then emits the record.
		if (StringUtil.isEqual(qName, "SELECTLINE")) {
			
			// With null attributes the flag is left as it was, so that element's end tag follows
			// the flag's current value.
			if (attributes == null) {
				return;
			}
			String diffgrIdValue = attributes.getValue("diffgr:id");
			if (diffgrIdValue == null) {
				//diffgr:id属性がなければ入れ子の内側のSELECTLINEとして扱う
				inSelectLineInner = true;
			}
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) {
		
		if (qName.equals("ROSENNAME")) {
			tagRosenName = sb.toString().trim();
		} else if (qName.equals("ROSENNO")) {
			if (!sb.toString().trim().equals("")) {
				tagRosenNo = Integer.parseInt(sb.toString().trim());
			}
		} else if (qName.equals("ROSENIMMUTABLEID")) {
			tagRosenImmutableID = sb.toString().trim();
		}else if (qName.equals("ROSENADD")) {
			tagRosenAdd = sb.toString().trim();
		} else if (qName.equals("LINENAME")) {
			tagLineName = sb.toString().trim();
		} else if (qName.equals("LINETYPE")) {
			// An empty LINETYPE keeps the previous value rather than clearing it.
			String temp = sb.toString().trim();
			if (!StringUtil.isEmpty(temp)) {
				tagLineType = sb.toString().trim();
			}
		} else if (qName.equals("FROMDIAGRAMTYPE")) {
			if (!sb.toString().trim().equals("")) {
				tagFromDiagramType = Integer.parseInt(sb.toString().trim());
			}
		} else if (qName.equals("FROMTIME")) {
			String t = sb.toString().trim();
			if (!StringUtil.isEmpty(t)) {
				// Unparsable times become null; empty ones leave the previous time in place.
				tagFromTime = getDateFromString(t);
			}
		} else if (qName.equals("TOTIME")) {
			String t = sb.toString().trim();
			if (!StringUtil.isEmpty(t)) {
				tagToTime = getDateFromString(t);
			}
		} else if (qName.equals("FROMEKINAME")) {
			tagFromEkiName = sb.toString().trim();
		} else if (qName.equals("TOEKINAME")) {
			tagToEkiName = sb.toString().trim();
		}
		else if (qName.equals("SELECTLINE") && inSelectLineInner) {
			// The inner text becomes selectLine for the record emitted at the next outer end tag.
			tagSelectLine = sb.toString().trim();
			inSelectLineInner = false;
		} 
		else if (qName.equals("SELECTLINE") && !inSelectLineInner) {
			// Emits one record per outer SELECTLINE from the pending fields; any field not seen
			// for this record keeps its earlier value.
			GetDiagramSelectLinesAPIData data = new GetDiagramSelectLinesAPIData();
			data.rosenName = tagRosenName;
			data.rosenNo = tagRosenNo;
			data.rosenImmutableID = tagRosenImmutableID;
			data.rosenAdd = tagRosenAdd;
			data.lineName = tagLineName;
			data.lineType = tagLineType;
			data.fromDiagramType = tagFromDiagramType;
			data.fromTime = tagFromTime;
			data.toTime = tagToTime;
			data.fromEkiName = tagFromEkiName;
			data.toEkiName = tagToEkiName;
			data.selectLine = tagSelectLine;
			diagrams.add(data);
		}
		// The buffer is cleared after every end tag, including tags the chain ignores, so their
		// text never reaches the next field.
		sb.setLength(0);
	}
	
	public List<GetDiagramSelectLinesAPIData> getResultDiagrams() {
		return diagrams;
	}
	
	/**
	 * Behaves like the station handler: returns null for empty or unparsable text and logs the
	 * parse error.
	 */
	public Date getDateFromString(String timeString) {
		if (StringUtil.isEmpty(timeString)) {
			return null;
		}
		Date result = null;
		try {
			result = dateFormat.parse(timeString);
		} catch (ParseException e) {
			LogManager.e(e.getMessage());
		}
		
		return result;
	}
}
