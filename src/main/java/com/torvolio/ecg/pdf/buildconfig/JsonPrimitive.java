/*
 * A JSON scalar that holds a Boolean, a Number or a String; a Character is stored as a
 * one-character String. The getAs methods convert on request: numbers through the Number
 * conversion methods, and anything else by parsing getAsString. equals and hashCode treat integral
 * numbers by their long value and other numbers by their double value, so Integer 5 and Long 5
 * count as the same value.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.gson.internal.LazilyParsedNumber;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class JsonPrimitive extends JsonElement {
   /**
    * Only the constructors assign this, each with a Boolean, a Number or a String.
    */
   private final Object value;

   public JsonPrimitive(Boolean bool) {
      this.value = Preconditions.checkNotNull(bool);
   }

   public JsonPrimitive(Number number) {
      this.value = Preconditions.checkNotNull(number);
   }

   public JsonPrimitive(String string) {
      this.value = Preconditions.checkNotNull(string);
   }

   public JsonPrimitive(Character character) {
      this.value = Preconditions.checkNotNull(character).toString();
   }

   /**
    * True only for BigInteger, Long, Integer, Short and Byte; Double, Float, BigDecimal and a
    * LazilyParsedNumber wrapping a string all fall outside this and are compared as doubles.
    */
   private static boolean isIntegral(JsonPrimitive primitive) {
      Object value = primitive.value;
      return value instanceof Number && (value instanceof BigInteger || value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte);
   }

   public double getAsDouble() {
      double result;
      if (this.isNumber()) {
         result = this.getAsNumber().doubleValue();
      } else {
         // A string such as "2.5" is parsed to 2.5; a Boolean goes through its text "true" or
         // "false" and throws NumberFormatException.
         result = Double.parseDouble(this.getAsString());
      }

      return result;
   }

   public float getAsFloat() {
      float result;
      if (this.isNumber()) {
         result = this.getAsNumber().floatValue();
      } else {
         result = Float.parseFloat(this.getAsString());
      }

      return result;
   }

   public int getAsInt() {
      int result;
      if (this.isNumber()) {
         // A number is narrowed with intValue, so Double 3.9 gives 3, while the string "3.9"
         // throws NumberFormatException from Integer.parseInt.
         result = this.getAsNumber().intValue();
      } else {
         result = Integer.parseInt(this.getAsString());
      }

      return result;
   }

   public long getAsLong() {
      long result;
      if (this.isNumber()) {
         result = this.getAsNumber().longValue();
      } else {
         result = Long.parseLong(this.getAsString());
      }

      return result;
   }

   public Number getAsNumber() {
      Object current = this.value;
      Number result;
      if (current instanceof String) {
         // A string is wrapped in LazilyParsedNumber, so parsing waits until a value is read from
         // it; a Boolean value fails this cast with ClassCastException.
         result = new LazilyParsedNumber((String)current);
      } else {
         result = (Number)current;
      }

      return result;
   }

   public short getAsShort() {
      short result;
      if (this.isNumber()) {
         result = this.getAsNumber().shortValue();
      } else {
         result = Short.parseShort(this.getAsString());
      }

      return result;
   }

   public String getAsString() {
      String result;
      if (this.isNumber()) {
         result = this.getAsNumber().toString();
      } else if (this.isBoolean()) {
         result = ((Boolean)this.value).toString();
      } else {
         result = (String)this.value;
      }

      return result;
   }

   public boolean equals(Object obj) {
      boolean equal = true;
      if (this == obj) {
         return true;
      } else {
         boolean matches = false;
         if (obj == null) {
            return false;
         } else {
            Class otherClass = obj.getClass();
            if (JsonPrimitive.class != otherClass) {
               return false;
            } else {
               JsonPrimitive other = (JsonPrimitive)obj;
               if (this.value == null) {
                  if (other.value == null) {
                     matches = equal;
                  }

                  return matches;
               } else if (isIntegral(this) && isIntegral(other)) {
                  if (this.getAsNumber().longValue() == other.getAsNumber().longValue()) {
                     matches = equal;
                  }

                  return matches;
               } else {
                  obj = this.value;
                  // If at least one number is non-integral, both compare as doubles, so Integer 1
                  // equals Double 1.0; a string "1" against Integer 1 goes to the last branch and
                  // is not equal.
                  if (obj instanceof Number && other.value instanceof Number) {
                     double thisValue = this.getAsNumber().doubleValue();
                     double otherValue = other.getAsNumber().doubleValue();
                     boolean same = equal;
                     if (thisValue != otherValue) {
                        // Two NaN values are treated as equal.
                        if (Double.isNaN(thisValue)) {
                           same = equal;
                           if (Double.isNaN(otherValue)) {
                              return same;
                           }
                        }

                        same = false;
                     }

                     return same;
                  } else {
                     return obj.equals(other.value);
                  }
               }
            }
         }
      }
   }

   public JsonPrimitive getAsJsonPrimitive() {
      return this;
   }

   public int hashCode() {
      if (this.value == null) {
         return 31;
      } else if (isIntegral(this)) {
         long longValue = this.getAsNumber().longValue();
         // Folds the upper 32 bits into the lower 32 bits with XOR, so every integral value with
         // the same long, for example Short 5 and Long 5, gets the same hash.
         return (int)(longValue >>> 32 ^ longValue);
      } else {
         Object current = this.value;
         if (current instanceof Number) {
            long bits = Double.doubleToLongBits(this.getAsNumber().doubleValue());
            return (int)(bits >>> 32 ^ bits);
         } else {
            return current.hashCode();
         }
      }
   }

   public BigInteger getAsBigInteger() {
      Object current = this.value;
      BigInteger result;
      if (current instanceof BigInteger) {
         result = (BigInteger)current;
      } else {
         // Parses the value's text, so Long 12 works, while Double 2.0 gives "2.0" and Boolean
         // gives "true", and both throw NumberFormatException.
         result = new BigInteger(this.value.toString());
      }

      return result;
   }

   public boolean isBoolean() {
      return this.value instanceof Boolean;
   }

   public boolean isNumber() {
      return this.value instanceof Number;
   }

   public boolean isString() {
      return this.value instanceof String;
   }

   public BigDecimal getAsBigDecimal() {
      Object current = this.value;
      BigDecimal result;
      if (current instanceof BigDecimal) {
         result = (BigDecimal)current;
      } else {
         result = new BigDecimal(this.value.toString());
      }

      return result;
   }

   public byte getAsByte() {
      byte result;
      if (this.isNumber()) {
         result = this.getAsNumber().byteValue();
      } else {
         result = Byte.parseByte(this.getAsString());
      }

      return result;
   }

   public boolean getAsBoolean() {
      boolean result;
      if (this.isBoolean()) {
         result = (Boolean)this.value;
      } else {
         // Boolean.parseBoolean ignores case and returns true only for "true"; every other string,
         // including "1" from a number, gives false.
         result = Boolean.parseBoolean(this.getAsString());
      }

      return result;
   }

   public char getAsCharacter() {
      // An empty string value makes charAt(0) throw StringIndexOutOfBoundsException.
      return this.getAsString().charAt(0);
   }
}
