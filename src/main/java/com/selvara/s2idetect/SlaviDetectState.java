package com.selvara.s2idetect;

/**
 * States of the image check. Callers compare ordinals with numbers, so the order is the code.
 */
public class SlaviDetectState {
    /**
     * Every constant's ordinal is its position, so adding a constant anywhere but after
     * ENUM_DETECT_ROTATE, or removing or moving one, renumbers every state after it.
     */
    public enum DetectState {
        ENUM_OCV_DETECT_STATE_NOEXIST,          // 0
        DETECT_STATE_DPI2000,                   // 1
        DETECT_STATE_DPI800,                    // 2
        ENUM_OCV_DETECT_STATE_EXIST,            // 3
        ENUM_DETECT_SIZE_TOO_BIG,               // 4
        ENUM_DETECT_SIZE_TOO_SMALL,             // 5
        ENUM_DETECT_INVALID_CODE,               // 6
        ENUM_DETECT_UNSHARP,                    // 7
        ENUM_DETECT_REFLECTION,                 // 8
        ENUM_DETECT_S2I_SUCCESS,                // 9
        /**
         * getFocusBoxState treats this state like ENUM_DETECT_S2I_SUCCESS and maps both to
         * focus-box state 3.
         */
        ENUM_DETECT_S2I_SUCCESS_TO_RESIZE,      // 10
        ENUM_DETECT_S2I_TOO_DARK,               // 11
        ENUM_DETECT_S2I_TOO_BRIGHT,             // 12
        ENUM_DETECT_SHARP,                      // 13
        ENUM_DETECT_ROTATE                      // 14
    }
}
