/*
 * Parses a comma-separated MQTT text message into latitude, longitude, direction, power level,
 * location description and city. It also stamps the object with the local time of construction.
 * All coordinates stay strings and are parsed only when getLocation or getDirectionStr is called,
 * so bad values fail there rather than during parsing. The class is a Parcelable whose
 * writeToParcel and Parcel constructor share one field order.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.blankj.utilcode.util.StringUtils;

public class MqttMsgBean implements Parcelable {

    private String latitude;//纬度
    private String longitude;//经度
    private String city;//城市
    private String locationDesc;//位置描述
    private String direction;//方位
    private int powerLevel;//电量状态
    /**
     * Milliseconds since the epoch, taken when the message object is built. The parcel carries it
     * unchanged.
     */
    private long timeToken;

    /**
     * Expects at least six parts: latitude, longitude, direction, power level, description and
     * city. For example, "30.5,114.3,90,3,desc,X" fills all six fields. An empty message, one with
     * no comma, or one that splits into five or fewer parts leaves every field except timeToken at
     * its default.
     */
    public MqttMsgBean(String msg) {
        try {
            // Set before any check, so even a rejected message carries a timestamp.
            timeToken = System.currentTimeMillis();
            if (StringUtils.isEmpty(msg) || !msg.contains(",")) {
                return;
            }
            String[] arrays = msg.split(",");
            if (arrays == null || arrays.length <= 5) {
                return;
            }
            this.latitude = arrays[0];
            this.longitude = arrays[1];
            this.direction = arrays[2];
            // A non-numeric power level throws NumberFormatException, which the catch below logs.
            // By then latitude, longitude and direction are already set, while locationDesc and
            // city stay null.
            this.powerLevel = Integer.parseInt(arrays[3]);
            this.locationDesc = arrays[4];
            if (arrays.length >= 6) {
                this.city = arrays[5];
            }
        } catch (Exception e) {
            // The exception is only logged. The caller still gets an object, possibly partly
            // filled, and cannot tell that parsing failed.
            Log.d("mqttmsg", "caught exp:" + e);
        }
    }

    public long getTimeToken() {
        return timeToken;
    }

    public void setTimeToken(long timeToken) {
        this.timeToken = timeToken;
    }


    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    /**
     * Parses the stored strings on every call. Null or non-numeric latitude, longitude or
     * direction makes the parse methods throw. City and powerLevel are not copied into the result.
     */
    public BDLocation getLocation() {
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(latitude));
        location.setLongitude(Double.parseDouble(longitude));
        location.setDirection(Float.parseFloat(direction));
        location.setLocationDescribe(locationDesc);
        return location;
    }

    @Override
    public String toString() {
        return "转换之后的mqtt消息内容是:\n纬度是:" + latitude + "\n经度是:" + longitude + "\n方位是:" + direction + "\n电量是:" + powerLevel + "@" + timeToken;
    }

    /**
     * A null or empty direction yields "未知" (unknown). Any other value is parsed as a float, so
     * non-numeric text throws NumberFormatException.
     */
    public String getDirectionStr() {
        if (StringUtils.isEmpty(direction)) {
            return "未知";
        }
        return getDirectionStr(Float.parseFloat(direction));
    }

    /**
     * Treats the value as degrees clockwise from north. Exact multiples of 45 below 360 return a
     * named point. Other values return a sector label plus the offset from the sector's lower
     * bound: 100 gives "东偏南10.0°" and 30 gives "北偏东30.0°". Negative values, 360 and above, and NaN
     * all stay "未知".
     */
    public static String getDirectionStr(float direction) {
        String str = "未知";
        if (direction == 0) {
            str = "正北";
        } else if (direction > 0 && direction < 45) {
            str = "北偏东" + direction + "°";
        } else if (direction == 45) {
            str = "东北";
        } else if (direction > 45 && direction < 90) {
            str = "东偏北" + (direction - 45) + "°";
        } else if (direction == 90) {
            str = "正东";
        } else if (direction > 90 && direction < 135) {
            str = "东偏南" + (direction - 90) + "°";
        } else if (direction == 135) {
            str = "东南";
        } else if (direction > 135 && direction < 180) {
            str = "南偏东" + (direction - 135) + "°";
        } else if (direction == 180) {
            str = "正南";
        } else if (direction > 180 && direction < 225) {
            str = "南偏西" + (direction - 180) + "°";

        } else if (direction == 225) {
            str = "西南";
        } else if (direction > 225 && direction < 270) {
            str = "西偏南" + (direction - 225) + "°";
        } else if (direction == 270) {
            str = "正西";
        } else if (direction > 270 && direction < 315) {
            str = "西偏北" + (direction - 270) + "°";
        } else if (direction == 315) {
            str = "西北";
        } else if (direction > 315 && direction < 360) {
            str = "北偏西" + (direction - 315) + "°";
        }
        return str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor below.
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.city);
        dest.writeString(this.locationDesc);
        dest.writeString(this.direction);
        dest.writeInt(this.powerLevel);
        dest.writeLong(this.timeToken);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. It does not reset timeToken to
     * the current time.
     */
    protected MqttMsgBean(Parcel in) {
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.city = in.readString();
        this.locationDesc = in.readString();
        this.direction = in.readString();
        this.powerLevel = in.readInt();
        this.timeToken = in.readLong();
    }

    /**
     * Parcelable requires this static field. createFromParcel uses the protected constructor, and
     * newArray returns a typed array of nulls.
     */
    public static final Creator<MqttMsgBean> CREATOR = new Creator<MqttMsgBean>() {
        @Override
        public MqttMsgBean createFromParcel(Parcel source) {
            return new MqttMsgBean(source);
        }

        @Override
        public MqttMsgBean[] newArray(int size) {
            return new MqttMsgBean[size];
        }
    };

}
