package com.torvolio.ecg.pdf.buildconfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BengaliTextNormalizer extends SymbolNormalizer {
    private static final String[] supportedSymbols = new String[]{"", "", ""};
    private final Map<Integer, int[]> codePointRanges;
    private final Map<String, SymbolToken> symbolsByText;

    public BengaliTextNormalizer(Map<Integer, int[]> codePointRanges, Map<String, SymbolToken> symbolsByText) {
        this.codePointRanges = codePointRanges;
        this.symbolsByText = symbolsByText;
    }

    /**
     * A text match in symbolsByText wins. Only on a miss is the range map used, and it must hold
     * an entry for the character, because a missing key returns null and the array read then
     * throws.
     */
    private SymbolToken getSymbol(char symbolType) {
        SymbolToken symbolToken = symbolsByText.get(String.valueOf(symbolType));
        if (symbolToken != null) {
            return symbolToken;
        }
        int[] codePointRange = codePointRanges.get((int) symbolType);
        int codePointRangeStart = codePointRange[0];
        int codePointRangeEnd = codePointRange[1];
        return new SymbolToken(codePointRangeStart, codePointRangeEnd, String.valueOf(symbolType));
    }

    /**
     * The list must be mutable and growable: set replaces the original token, and add inserts the
     * second token right after it, shifting later tokens up by one.
     */
    private void replaceWithPair(int index, List<SymbolToken> symbols,
                                 char firstSymbolType, char secondSymbolType) {
        SymbolToken firstSymbol = getSymbol(firstSymbolType);
        SymbolToken secondSymbol = getSymbol(secondSymbolType);
        symbols.set(index, firstSymbol);
        symbols.add(index + 1, secondSymbol);
    }

    @Override
    public void normalize(List<SymbolToken> symbols) {
        // size() is read on every pass, so the partner inserted at i + 1 is visited next and
        // checked against the same two strings.
        for (int i = 0; i < symbols.size(); i++) {
            SymbolToken symbol = symbols.get(i);

            if (symbol.text.equals("")) {
                replaceWithPair(i, symbols, '\u09c7', '\u09be');
            } else if (symbol.text.equals("")) {
                replaceWithPair(i, symbols, '\u09c7', '\u09d7');
            }
        }

        super.normalize(symbols);
    }

    @Override
    public List<String> getSupportedSymbols() {
        return Arrays.asList(supportedSymbols);
    }

}
